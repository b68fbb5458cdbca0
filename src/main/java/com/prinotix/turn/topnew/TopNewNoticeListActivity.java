/*
 * Shows a list of notice rows that another screen passes in as a serialized result bean under
 * KEY_LIST. onCreate copies the bean's rows into the shared rows list, and only then builds the
 * title bar and binds the list. The inner adapter reads that list directly, so the rows must be
 * filled before the adapter is attached. Tapping a row packs its fields into a header/footer
 * object and opens the preview screen. The resume and pause hooks report the screen's session to
 * the analytics agent.
 */
package com.prinotix.turn.topnew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.dto.TopNewDetailHeaderFooter;
import com.prinotix.data.dto.TopNewNoticeResultBean;
import com.prinotix.turn.ParentActivity;
import com.prinotix.turn.wedgit.DxhCircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TopNewNoticeListActivity extends ParentActivity {

	/**
	 * Callers must put the serialized result bean under this key; onCreate reads it once and never
	 * again.
	 */
	public static final String listExtraKey="KEY_LIST";

	/**
	 * Backing data for the inner adapter, which reads this list directly for its count and rows;
	 * it is filled only in onCreate, before the adapter exists.
	 */
	ArrayList<TopNewNoticeResultBean.RowsBean> rows=new ArrayList<TopNewNoticeResultBean.RowsBean>();
	TopNewNoticeResultBean resultBean;

	ListView listView;

	TopNewNoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_top_new_notice_list);
		boolean hasError = false;
		Intent intent=getIntent();
		try {
			resultBean = (TopNewNoticeResultBean) intent.getSerializableExtra(listExtraKey);
			// A missing extra (null bean) or a bean whose success flag is false is handled the
			// same way as a failed cast: the error toast is shown and the rows stay empty.
			if(null==resultBean||!resultBean.isSuccess()){
					hasError=true;
			}else{
				rows.clear();
				rows.addAll(resultBean.getRows());
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasError=true;
		}

		// On error the title bar and list view are never set up, so the screen shows only the bare
		// layout.
		if(hasError) {
			UIUtils.toast("加载出错");
		}else{
			setupTitleBar();
			initListView();
		}
	}

	/**
	 * No listener is attached in code, so the layout must wire this handler to its buttons; only
	 * the back button's id is handled, and other ids are ignored.
	 */
	public void onClick(View view){
		switch(view.getId()){
			case R.id.btn_back:
				onBackPressed();
				break;
		}
	}

	private void setupTitleBar(){
		setTitleBarText("消息");
	}


	private void initListView(){
		listView=(ListView) findViewById(R.id.listView);
		adapter=new TopNewNoticeAdapter(this);
		listView.setAdapter(adapter);
		// The rows are already in place when the adapter is attached, so the list shows them on
		// first layout; the notify call runs only when there is at least one row.
		if(rows.size()>0) {
			adapter.notifyDataSetChanged();
		}
	}

	class TopNewNoticeAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public TopNewNoticeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so rows can't be told apart by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// View-holder pattern: the findViewById lookups run only for a newly inflated row, and
			// a recycled row gets its holder back from the tag set below.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.list_item_top_new_notice, null);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
				holder.avatarView = (DxhCircleImageView) convertView.findViewById(R.id.img_userhead);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
				holder.commentView = (TextView) convertView.findViewById(R.id.tv_comment);
				holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
				holder.sourceView = (TextView) convertView.findViewById(R.id.tv_source_top_new);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final TopNewNoticeResultBean.RowsBean row = rows.get(position);
			// setFlags replaces the paint's whole flag set with the underline flag, and this
			// happens on every bind, recycled rows included.
			holder.sourceView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.sourceView.setText(row.getTitle());
			holder.nicknameView.setText(row.getUserName());
			UIUtils.displayImage(TopNewNoticeListActivity.this, row.getHead(), holder.avatarView);
			holder.commentView.setText(row.getCommentedContent());
			holder.contentView.setText(row.getContent());
			// A new listener is set on each bind, so a recycled view always opens the row it
			// currently shows; that row is captured as a final local.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(TopNewNoticeListActivity.this,TopNewPreviewActivity.class);

					// The preview screen gets the row's url, share url, message id (stored as the
					// topnew id), title, content and overview under the "KEY_HEADER_AND_FOOTER"
					// extra.
					TopNewDetailHeaderFooter headerFooter=new TopNewDetailHeaderFooter();
					headerFooter.setUrl(row.getUrl());
					headerFooter.setShareUrl(row.getShareUrl());
					headerFooter.setTopnewid(row.getMessageId());
					headerFooter.setTitle(row.getTitle());
					headerFooter.setContent(row.getContent());
					headerFooter.setOverview(row.getOverview());
					intent.putExtra("KEY_HEADER_AND_FOOTER",headerFooter);

					UIUtils.startLFTActivity(TopNewNoticeListActivity.this,intent);
				}
			});
			return convertView;
		}

		private class ViewHolder{
			public TextView nicknameView;
			public DxhCircleImageView avatarView;
			public TextView timeView;
			public TextView commentView;
			public TextView contentView;
			public TextView sourceView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
