/*
 * A query-history response made of a success flag and a list of RowsBean, each with a dxh, a check
 * time, a preview image path and a checked flag.
 */
package com.prinotix.data.dto;

import java.util.List;

/**
 * 导学号查询记录
 */
public class HistoryRecordBean {
	public static class RowsBean {
		private String dxh;
		private String checkTime;
		private String previewImgPath;
		/**
		 * checked is a plain field changed through setChecked and plays no part in equality.
		 */
		private boolean checked;

		public String getDxh() {
			return dxh;
		}

		public void setDxh(String dxh) {
			this.dxh = dxh;
		}

		public String getCheckTime() {
			return checkTime;
		}

		public void setCheckTime(String checkTime) {
			this.checkTime = checkTime;
		}

		public String getPreviewImgPath() {
			return previewImgPath;
		}

		public void setPreviewImgPath(String previewImgPath) {
			this.previewImgPath = previewImgPath;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		/**
		 * Equality and hash use only dxh, so rows with the same dxh count as one in contains,
		 * remove or a HashSet, whatever their checked state.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof RowsBean && dxh != null && dxh.equals(((RowsBean) o).dxh);
		}

		@Override
		public int hashCode() {
			return dxh == null ? 0 : dxh.hashCode();
		}
	}

	private boolean success;
	private List<RowsBean> rows;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<RowsBean> getRows() {
		return rows;
	}

	public void setRows(List<RowsBean> rows) {
		this.rows = rows;
	}
}
