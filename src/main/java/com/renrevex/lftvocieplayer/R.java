package com.renrevex.lftvocieplayer;

public final class R
{
	public static final class layout
	{
		public static final int lft_voice_activity_main  = 0x7f030069;
		public static final int lft_voice_player_activity  = 0x7f03006a;
		public static final int lft_voice_player_view_defalut  = 0x7f03006b;
		public static final int lft_voice_player_view_defalut_hor  = 0x7f03006c;
		public static final int lft_voice_viewtestactivity  = 0x7f03006d;
	}
	public static final class id
	{
		public static final int btnPause  = 0x7f0e01d8;
		public static final int btnPlayUrl  = 0x7f0e01d7;
		public static final int btnReplay  = 0x7f0e01da;
		public static final int btnStop = 0x7f0e01d9;

		//接收语音时
		public static final int skbProgress = 0x7f0e01db;//进度条
		public static final int tv_time_played = 0x7f0e01dd; //表示已经播放的时间0'25
		public static final int tv_time_total = 0x7f0e01dc;
		public static final int tv_download = 0x7f0e01df;//下载按钮
		public static final int tv_media_status = 0x7f0e01e0;//是不是可以播放
		public static final int btnClose = 0x7f0e01de;//直接关闭
		public static final int ll_speed = 0x7f0e01e1;//布局，包括三个按钮
		public static final int btn_slow = 0x7f0e01e2; //慢按钮
		public static final int btn_normal = 0x7f0e01e3; //正常
		public static final int btn_fast = 0x7f0e01e4; //变快
		public static final int btn_test1 = 0x7f0e01e5;
		public static final int btn_test2 = 0x7f0e01e6;


		//应用在activty
		public static final int voice_palayer_view = 0x7f0e012b;
		public static final int tv_title = 0x7f0e013c;


		//显示文件名
		public static final int file_name = 0x7f0e01d6;
		public static final int tips = 0x7f0e01d5;

	}
	public static final class drawable
	{
		public static final int ic_launcher = 0x7f0200a7;
		public static final int lft_voice_bk_player_view = 0x7f0200d8;
		public static final int lft_voice_btn_pause_focus = 0x7f0200d9;
		public static final int lft_voice_btn_pause_normal = 0x7f0200da;
		public static final int lft_voice_btn_play_focus = 0x7f0200db;
		public static final int lft_voice_btn_play_normal = 0x7f0200dc;
		public static final int lft_voice_close_focus = 0x7f0200dd;
		public static final int lft_voice_close_normal = 0x7f0200de;
		public static final int lft_voice_defalut_seekbar = 0x7f0200df;
		public static final int lft_voice_media_tui_progressbar = 0x7f0200e0;
		public static final int lft_voice_progress_seekeer = 0x7f0200e1; //播放条的拖动条
		public static final int lft_voice_seek_dowload = 0x7f0200e2;
		public static final int lft_voice_seek_normal = 0x7f0200e3;
		public static final int lft_voice_seek_progress = 0x7f0200e4;
		public static final int lft_voice_seekbar_thumb_focus = 0x7f0200e5; //播放条的拖动条
		public static final int lft_voice_seekbar_thumb_normal = 0x7f0200e6;
		public static final int lft_voice_sel_btn_close = 0x7f0200e7;
		public static final int lft_voice_sel_btn_download = 0x7f0200e8;
		public static final int lft_voice_sel_btn_pause = 0x7f0200e9;
		public static final int lft_voice_sel_btn_play = 0x7f0200ea;
		public static final int lft_voice_sel_btn_speed = 0x7f0200eb;
		public static final int lft_voice_sel_btn_speed_focus = 0x7f0200ec;
		public static final int lft_voice_sel_speed_fast_focus = 0x7f0200ed;
		public static final int lft_voice_sel_speed_fast_normal = 0x7f0200ee;
		public static final int lft_voice_sel_speed_normal_focus = 0x7f0200ef;
		public static final int lft_voice_sel_speed_normal_normal = 0x7f0200f0;
		public static final int lft_voice_sel_speed_slow_focus = 0x7f0200f1;
		public static final int lft_voice_sel_speed_slow_normal = 0x7f0200f2;


	}
	public static final class style
	{
		/** Default theme. **/
		public static final int AppBaseTheme = 0x7f0a008e;
		/** 应用主题 */
		public static final int AppTheme = 0x7f0a0090;
		public static final int VoicePlayerDialog = 0x7f0a0116; //Dialog 样式
		public static final int VoicePlayerDialogAnim = 0x7f0a0117; //Dialog 动画效果

	}

	public static final class dimen
	{
		public static final int btn_speed = 0x7f090053;
		public static final int btn_speed_corner = 0x7f090054;

	}
	public static final class color
	{
		public static final int bk_border_player_view = 0x7f0d0016;
		public static final int bk_player_view = 0x7f0d0017;
		public static final int lft_voice_player_cl_btn_download_press = 0x7f0d0050;
		public static final int player_btn_focus = 0x7f0d006e; //播放点按住黄色
		public static final int player_normal = 0x7f0d006f; //播放点正常白色
		public static final int seekbar_line_normal = 0x7f0d0084; //播放点正常线条
		public static final int seekbar_line_progress = 0x7f0d0085; //播放点已播放线条
		public static final int seekbar_line_secondprogress = 0x7f0d0086; //默认加载线条
		public static final int seekbar_secondaryProgress = 0x7f0d0089;
		public static final int seekbar_normal = 0x7f0d0087; //播放进度条未活动
		public static final int seekbar_played = 0x7f0d0088; //播放进度条已活动
		public static final int time_player_view = 0x7f0d0096; //进度条左侧时间颜色
		public static final int title_player_view = 0x7f0d0097; //进度条标题颜色

		public static final int speed_btn_slow = 0x7f0d008d; //变速按钮颜色
		public static final int speed_btn_normal = 0x7f0d008c; //变速按钮颜色
		public static final int speed_btn_fast = 0x7f0d008b; //变速按钮颜色

	}
	public static final class string
	{
		public static final int app_name = 0x7f07001d;
		public static final int lft_voice_player_view_download = 0x7f070062;


	}
	public static final class anim {
		public final static int lft_voice_anim_dialog_enter = 0x7f04001a; //动画 进入
		public final static int lft_voice_anim_dialog_out = 0x7f04001b; //动画 消失

	}

}
