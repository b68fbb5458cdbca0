/*
 * Shows the user's saved questions in a pull-to-refresh list with paging, and lets the user open
 * one or delete several. onCreate builds the title bar and progress dialog, then the list; its
 * first refresh runs ReloadTask to fetch page 1, and LoadMoreTask appends later pages, both
 * writing into the shared quests list that FavoriteAdapter draws. The right title button toggles
 * edit mode, in which taps check rows and the confirm button sends the checked ids to the server
 * on TaskExecutor, with the outcome posted to the handler, which drops those rows. Opening a row
 * starts the answer screen for a result; on return, ids in its "unstowids" extra are removed, and
 * a non-empty "newAdded" extra triggers a reload.
 */
package com.prinotix.turn;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.renrevex.jingshi.R;
import com.lorvaro.wedgit.UIUtils;
import com.prinotix.data.dao.DataAccessDao;
import com.prinotix.data.dto.QuestInfo;
import com.prinotix.data.dto.QuestList;
import com.prinotix.data.dto.UserInfo;
import com.prinotix.turn.listview.helper.BaseRecyclerAdapter;
import com.prinotix.turn.listview.helper.BaseRecyclerViewHolder;
import com.prinotix.turn.listview.helper.ListViewUtils;
import com.prinotix.turn.util.TaskExecutor;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListActivity extends ParentActivity {

	public static final int RESULT_CHANGED = 400;

	private static final int REQUEST_NEW_ANSWER = 384;
	/**
	 * Static, so it is shared by every instance of this screen; the item click listener writes it
	 * just before openQuestDetail reads it.
	 */
	private static String selectedQuestId = "";

	private PtrClassicFrameLayout refreshLayout;
	private RecyclerView recyclerView;
	private ListViewUtils listViewUtils;
	private FavoriteAdapter adapter;

	private static final int PAGE_SIZE = 10;
	/**
	 * Number of the last page loaded. reloadQuests resets it to 1, and LoadMoreTask asks for
	 * pageIndex + 1, raising it only after a reply with non-null rows.
	 */
	private int pageIndex = 1;
	private List<QuestInfo> quests = new ArrayList<QuestInfo>();

	Dialog progressDialog;

	Button deleteButton = null;
	TextView rightButton = null;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		userInfo = DataAccessDao.getInstance().getUserInfo();
		initTitleBar();

		// Must run after initTitleBar, because initList calls show() on progressDialog, which
		// initTitleBar creates.
		initList();
	}

	public void initList() {
		recyclerView = (RecyclerView) bind(R.id.listview);
		refreshLayout = (PtrClassicFrameLayout) bind(R.id.recycler_view_frame);
		listViewUtils = new ListViewUtils(this, refreshLayout, recyclerView);
		adapter = new FavoriteAdapter(this, quests, R.layout.favorite_listitems, null);
		listViewUtils.setAdapter(adapter);

		adapter.addItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(RecyclerView.ViewHolder holder, List<?> list, final int position) {
				// In edit mode a tap flips the row's check mark and redraws; otherwise it
				// remembers the row's id and opens its detail screen.
				if (editMode) {
					QuestInfo q = quests.get(position);
					q.setIsChecked(!q.isChecked);
					adapter.notifyDataSetChanged();
				} else if (!editMode) {
					selectedQuestId = quests.get(position).getDxh();
					openQuestDetail();
				}
			}

		});

		listViewUtils.addListener(new ListViewUtils.OnDataListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh is ignored in edit mode because a reload clears quests and
				// replaces it with fresh objects, which would drop the user's check marks.
				if (editMode) {
					listViewUtils.refreshComplete();
				} else {
					reloadQuests();
				}

			}

			@Override
			public void onLoadMore() {
				loadMoreQuests();
			}
		});
		progressDialog.show();
		listViewUtils.autoRefresh(true);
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

	@Override
	public void onBackPressed() {
		if (editMode) {
			exitEditMode();
		} else {
			finish();
			// Build.VERSION.SDK holds the API level as a string, so it is parsed before the
			// comparison; the slide-out animation is applied only above Eclair.
			if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR) {
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the detail screen leaves edit mode and clears all check marks, whatever
		// the result.
		exitEditMode();

		int newAddedCount = 0;

		// The extras are read only when the answer screen was started with REQUEST_NEW_ANSWER and
		// returned RESULT_CHANGED.
		if (requestCode == REQUEST_NEW_ANSWER && resultCode == RESULT_CHANGED) {
			List<String> unstowids = data.getStringArrayListExtra("unstowids");
			for (String id : unstowids) {
				for (int i = 0; i < quests.size(); i++) {
					if (quests.get(i).getDxh().equals(id)) {
						quests.remove(i);
					}
				}
			}
			adapter.notifyDataSetChanged();

			newAddedCount = data.getStringArrayListExtra("newAdded").size();
		}

		// A reload runs only when the "newAdded" list had at least one entry; removals alone are
		// shown without contacting the server.
		if (newAddedCount > 0) {
			reloadQuests();
		}
	}

	/**
	 * Takes the ids the server confirmed as deleted and removes matching rows by getDxh().
	 * Example: rows [a, b, c] with ids [a, b]: a goes at i = 0, i steps back to -1 and then to 0,
	 * so b, which has moved to index 0, is checked and removed too, leaving [c].
	 */
	private void removeCheckedItems(List<?> deletedIds) {
		for (int i = 0; i < quests.size(); i++) {
			if (deletedIds.contains(quests.get(i).getDxh())) {
				quests.remove(i);
				i--; // remove完之后，索引向前移
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode before starting the answer screen for a result, so onActivityResult can
	 * match REQUEST_NEW_ANSWER on return.
	 */
	private void openQuestDetail() {

		exitEditMode();

		Intent intent = new Intent(this, NewAnswerActivityExt.class);
		intent.putExtra("questId", selectedQuestId);
		intent.putExtra("from", FavoriteListActivity.class.getName());
		UIUtils.startLFTActivityForResult(this, intent,REQUEST_NEW_ANSWER);
		if (Integer.valueOf(Build.VERSION.SDK) > Build.VERSION_CODES.ECLAIR) {
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	private void reloadQuests() {
		pageIndex = 1;
		new ReloadTask().execute("");
	}

	private void loadMoreQuests() {
		new LoadMoreTask().execute("");
	}

	private void initTitleBar() {
		// Touching outside the dialog does not close it; cancelling it some other way dismisses it
		// and also finishes this screen.
		progressDialog = UIUtils.getLFTProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.dismiss();
					finish();
				}
			}
		});

		setTitleBarText("我的收藏");
		rightButton = (TextView) bind(R.id.btn_right);
		// The right button shows the delete icon while not in edit mode; enterEditMode swaps it
		// for a cancel label, and exitEditMode restores the icon.
		setButtonStyle(true, rightButton, R.drawable.del_favor);
		deleteButton = (Button) bind(R.id.btn_confirm_del);
	}


	public void enterEditMode() {
		deleteButton.setVisibility(View.VISIBLE);
		setButtonStyle(true, rightButton, "取消 ");
		this.editMode = true;
		// editMode must be set before the redraw, because bindViewHolder reads it to show or hide
		// each checkbox.
		listViewUtils.notifyDataSetChanged();
	}
	
	private void uncheckAll(){
		for (QuestInfo quest : quests) {
			if (quest.getIsChecked()) {
				quest.setIsChecked(false);
			}
		}
	}

	boolean editMode = false;

	public void exitEditMode() {
		setButtonStyle(true, rightButton, R.drawable.del_favor);
		deleteButton.setVisibility(View.GONE);
		this.editMode = false;

		uncheckAll();

		listViewUtils.notifyDataSetChanged();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm_del:
			if (UIUtils.isConnectInternet(this)) {
				deleteSelected();
			} else {
				UIUtils.showNetInfo(this);
			}
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_right:
			// Edit mode can be entered only when at least one question is loaded; with an empty
			// list a toast is shown instead.
			if (quests.size() > 0) {
				//按钮标题要变"取消"
				if (!editMode) {
					enterEditMode();
				} else if (editMode) {
					exitEditMode();
				}
			} else {
				UIUtils.toast("收藏夹为空");
			}
			break;
		}
	}

	public void deleteSelected() {
		// The ids are collected on the UI thread before the background call, and the same list
		// travels as msg.obj, so the rows removed later are exactly the ones sent to the server.
		final List<String> checkedIds = getCheckedIds();
		if (checkedIds.size() == 0) {
			UIUtils.toast("请选择要删除项目!");
		} else {
			// The server call runs off the UI thread. The handler was created with the activity on
			// the main thread, so its handleMessage updates the views there.
			TaskExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					boolean result = DataAccessDao.getInstance().deleteStowQuestsByDXHs(userInfo, checkedIds);
					if (result) {
						handler.sendMessage(handler.obtainMessage(MSG_DELETE_OK, checkedIds));
					} else {
						handler.sendEmptyMessage(MSG_DELETE_FAILED);
					}
				}
			});

		}
	}

	/**
	 * Message codes that the delete worker sends to handler: one for success, one for failure.
	 */
	private static final int MSG_DELETE_OK = 0x000a;
	private static final int MSG_DELETE_FAILED = 0x000b;

	/**
	 * On failure the rows and edit mode are left as they were, so the user can retry.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DELETE_OK:
				UIUtils.toast("删除成功");
				// Removes the items whose ids were sent, whatever is checked now.
				removeCheckedItems((List<?>) msg.obj);
				exitEditMode();
				break;
			case MSG_DELETE_FAILED:
				UIUtils.toast("删除失败");
				break;
			}
		}

	};

	/** 获取选中的收藏夹问题 */
	private List<String> getCheckedIds() {
		List<String> ids = new ArrayList<String>();
		for (QuestInfo quest : quests) {
			if (quest.getIsChecked()) {
				ids.add(quest.getDxh());
			}
		}

		return ids;
	}

	/**
	 * Called by each row's checkbox listener with the position that row was bound at.
	 */
	private void setItemChecked(int position, boolean isChecked) {
		QuestInfo quest = quests.get(position);
		if (quest != null) {
			quest.setIsChecked(isChecked);
		}
	}

	class QuestViewHolder extends BaseRecyclerViewHolder {
		public TextView monthText;
		public ImageView previewImage;
		public TextView dxhText;
		public TextView dateText;
		public TextView subjectText;
		public CheckBox checkBox;

		public QuestViewHolder(View itemView, boolean isHeaderItem) {
			super(itemView, isHeaderItem);
		}
	}

	class FavoriteAdapter extends BaseRecyclerAdapter {

		public FavoriteAdapter(Context ctx, List<?> list, int resId, View headerView) {
			super(ctx, list, resId, headerView);
		}

		@Override
		protected View getLayoutView(ViewGroup parent, int viewType) {
			return null;
		}

		@Override
		protected int getChildItemViewType(int itemPosition) {
			return 0;
		}

		@Override
		protected RecyclerView.ViewHolder getViewHolder(View view, boolean isHeader) {
			return new QuestViewHolder(view, isHeader);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void bindViewHolder(List list, RecyclerView.ViewHolder holder, final int position) {
			QuestViewHolder qholder = (QuestViewHolder) holder;

			@SuppressWarnings("unchecked")
			QuestInfo quest = ((List<QuestInfo>) list).get(position);

			View itemView = qholder.itemView;

			// The child views are looked up again on every bind instead of being kept in the
			// holder.
			qholder.dxhText = (TextView) itemView.findViewById(R.id.text_dxh);
			qholder.dateText = (TextView) itemView.findViewById(R.id.text_mydate);
			qholder.subjectText = (TextView) itemView.findViewById(R.id.text_subject);
			qholder.previewImage = (ImageView) itemView.findViewById(R.id.preview);
			qholder.checkBox = (CheckBox) itemView.findViewById(R.id.CheckBox);
			qholder.monthText = (TextView) itemView.findViewById(R.id.text_month);

			qholder.dxhText.setText("京师导学号 " + quest.getDxh());
			qholder.dxhText.setVisibility(View.VISIBLE);
			// Shows the first 16 characters of the time; a shorter time string throws
			// StringIndexOutOfBoundsException.
			qholder.dateText.setText(quest.getTime().substring(0, 16));
			qholder.subjectText.setText(quest.getSubject());

			// The first 7 characters form the month key. For a time in the yyyy-MM form it becomes
			// the header "yyyy年MM月" once "-" is replaced by 年 and 月 is appended.
			String month = quest.getTime().substring(0, 7);// 取到月份

			qholder.monthText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			// A month header appears on the first row and on any row whose month differs from the
			// row above. The row above is read from quests, which is the same list the adapter was
			// given.
			if (position == 0) { // 显示月份
				qholder.monthText.setVisibility(View.VISIBLE);
				qholder.monthText.setText(month.replace("-", "年") + "月");
			} else {
				String lastMonth = quests.get(position - 1).getTime().substring(0, 7);
				if (!month.equals(lastMonth)) {
					qholder.monthText.setVisibility(View.VISIBLE);
					qholder.monthText.setText(month.replace("-", "年") + "月");
				} else {
					qholder.monthText.setVisibility(View.GONE);
				}
			}

			// 设置checkbox
			qholder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setItemChecked(position, isChecked);
				}
			});

			// The listener was replaced just above, so this programmatic check writes to the
			// current row's item and not to the item a recycled view showed before.
			qholder.checkBox.setChecked(quest.isChecked);
			if (editMode) {
				qholder.checkBox.setVisibility(View.VISIBLE);
			} else {
				qholder.checkBox.setVisibility(View.GONE);
			}

			// 设置预览图
			String imgUrl = quest.getPreviewImgPath();
			qholder.previewImage.setTag(imgUrl);
			UIUtils.displayImage(FavoriteListActivity.this, imgUrl, qholder.previewImage);
		}

	}

	/**
	 * Loads page 1 in the background and replaces the list on the UI thread.
	 */
	class ReloadTask extends AsyncTask<String, Integer, QuestList> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected QuestList doInBackground(String... params) {
			return queryQuests(params);
		}

		@Override
		protected void onPostExecute(QuestList result) {
			showQuests(result);
		}

		protected QuestList queryQuests(String... params) {
			String openId = "";
			openId += userInfo.getOpenIdEncoded();
			return DataAccessDao.getInstance().getStowQuests(openId, "", "", 1, PAGE_SIZE);
		}

		protected void showQuests(QuestList result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (listViewUtils != null) {
				// A null result counts as a failed query: both spinners stop, load-more is turned
				// off and a toast is shown.
				if (result == null) {
					listViewUtils.refreshComplete();
					listViewUtils.loadMoreComplete(true);
					listViewUtils.setLoadMoreEnable(false);
					UIUtils.toast("查询失败");
				} else {
					listViewUtils.refreshComplete();
					if (result.rows != null) {

						// The old rows are cleared only when the reply has rows, and rows already
						// present, by QuestInfo.equals, are skipped.
						quests.clear();
						int size=result.rows.size();
						if (size > 0) {
							for (int i=0;i<result.rows.size();i++) {
								if (!quests.contains(result.rows.get(i))) {
									quests.add(result.rows.get(i));
								}
							}
							// A short page means there is no more data. With PAGE_SIZE 10, 7 rows
							// turn load-more off and 10 rows leave it on; an empty reply leaves it
							// unchanged and shows the empty toast.
							if (size< PAGE_SIZE) {
								listViewUtils.setLoadMoreEnable(false);
							} else {
								listViewUtils.setLoadMoreEnable(true);
							}
						} else {
							UIUtils.toast("收藏夹为空");
						}
					}

					listViewUtils.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Fetches the page after pageIndex and appends it to the list on the UI thread.
	 */
	class LoadMoreTask extends AsyncTask<String, Integer, QuestList> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected QuestList doInBackground(String... params) {
			return queryNextPage(params);
		}

		@Override
		protected void onPostExecute(QuestList result) {
			appendQuests(result);
		}

		protected QuestList queryNextPage(String... params) {
			String openId = "";
			openId += userInfo.getOpenIdEncoded();
			// Right after a reload pageIndex is 1, so this asks for page 2 with 10 rows.
			return DataAccessDao.getInstance().getStowQuests(openId, "", "", pageIndex + 1, PAGE_SIZE);
		}

		protected void appendQuests(QuestList result) {
			if (listViewUtils != null) {
				listViewUtils.loadMoreComplete(true);
				if (result == null) {
					listViewUtils.setLoadMoreEnable(false);
				} else {
					if (result.rows != null) {
						for (QuestInfo q : result.rows) {
							if (!quests.contains(q)) {
								quests.add(q);
							}
						}

						pageIndex++;
					}

					listViewUtils.notifyDataSetChanged();

					// Rows that are null keep load-more on; fewer than PAGE_SIZE rows turn it off.
					if (result.rows != null && result.rows.size() < PAGE_SIZE) {
						listViewUtils.setLoadMoreEnable(false);
					} else {
						listViewUtils.setLoadMoreEnable(true);
					}
				}
			}
		}
	}
}
