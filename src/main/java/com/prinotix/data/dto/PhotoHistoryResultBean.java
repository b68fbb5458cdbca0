/*
 * A photo history response. A ResultBean holds a logs list of LogsBean entries, each with a
 * timestamp, date, success, sid, imageUrl and a checked flag. The outer object adds its own
 * success flag.
 */
package com.prinotix.data.dto;

import java.util.List;

/**
 * 拍照记录
 */
public class PhotoHistoryResultBean {
	public static class ResultBean {
		public static class LogsBean {
			private long timestamp;
			private String date;
			private boolean success;
			private String sid;
			private String imageUrl;
			private boolean checked;

			public long getTimestamp() {
				return timestamp;
			}

			public void setTimestamp(long timestamp) {
				this.timestamp = timestamp;
			}

			public String getDate() {
				return date;
			}

			public void setDate(String date) {
				this.date = date;
			}

			public boolean isSuccess() {
				return success;
			}

			public void setSuccess(boolean success) {
				this.success = success;
			}

			public String getSid() {
				return sid;
			}

			public void setSid(String sid) {
				this.sid = sid;
			}

			public String getImageUrl() {
				return imageUrl;
			}

			public void setImageUrl(String imageUrl) {
				this.imageUrl = imageUrl;
			}

			public boolean isChecked() {
				return checked;
			}

			public void setChecked(boolean checked) {
				this.checked = checked;
			}

			/**
			 * Two logs are equal when their timestamps match, regardless of the other fields, the
			 * checked flag included.
			 */
			@Override
			public boolean equals(Object o) {
				return o instanceof LogsBean && timestamp == ((LogsBean) o).timestamp;
			}

			@Override
			public int hashCode() {
				// Folds the 64-bit timestamp into 32 bits the same way Long.hashCode does:
				// 4294967301, with high word 1 and low word 5, hashes to 5 ^ 1 = 4.
				return (int) (timestamp ^ (timestamp >>> 32));
			}
		}

		private List<LogsBean> logs;

		public List<LogsBean> getLogs() {
			return logs;
		}

		public void setLogs(List<LogsBean> logs) {
			this.logs = logs;
		}
	}

	private boolean success;
	private ResultBean result;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ResultBean getResult() {
		return result;
	}

	public void setResult(ResultBean result) {
		this.result = result;
	}
}
