package com.prinotix.data.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷年级与科目
 */
public class TestMarketGradeSubjectBean {
	/**
	 * Both levels implement Serializable, so a RowsBean with its items can go into an Intent or
	 * Bundle, provided the item list object is serializable too. Codes are ints and names are
	 * Strings at both levels.
	 */
	public static class RowsBean implements Serializable {
		public static class ItemBean implements Serializable {
			private int code;
			private String name;

			public int getCode() {
				return code;
			}

			public void setCode(int code) {
				this.code = code;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}
		}

		private int code;
		private String name;
		private List<ItemBean> item;

		public int getCode() {
			return code;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<ItemBean> getItem() {
			return item;
		}

		public void setItem(List<ItemBean> item) {
			this.item = item;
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
