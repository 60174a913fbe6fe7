/*
 * Serializable holder for one tab's title, click id and HTML. The SAX handler fills it, and the
 * activity reads it when building tab views and click listeners. equals and hashCode compare all
 * three fields, treating two nulls as equal.
 */
package com.elrezo.check.offers;

import java.io.Serializable;

public class Tab implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Same 31-based scheme as OffersBean, over click id, html and title in that order. A tab
		 * with all fields null hashes to 29791, that is 31 cubed.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((_clickId == null) ? 0 : _clickId.hashCode());
			result = prime * result + ((_html == null) ? 0 : _html.hashCode());
			result = prime * result
					+ ((_title == null) ? 0 : _title.hashCode());
			return result;
		}


		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Exact class comparison, so a subclass instance never equals a Tab.
			if (getClass() != obj.getClass())
				return false;
			Tab other = (Tab) obj;
			if (_clickId == null) {
				if (other._clickId != null)
					return false;
			} else if (!_clickId.equals(other._clickId))
				return false;
			if (_html == null) {
				if (other._html != null)
					return false;
			} else if (!_html.equals(other._html))
				return false;
			if (_title == null) {
				if (other._title != null)
					return false;
			} else if (!_title.equals(other._title))
				return false;
			return true;
		}


		public String getTitle() {
			return _title;
		}
		
		public void setTitle(String value) {
			this._title = value;
		}
		
		public String getClickId() {
			return _clickId;
		}
		
		public void setClickId(String value) {
			this._clickId = value;
		}
		
		public String getHtml() {
			return _html;
		}
		
		/**
		 * Includes the full HTML, so the output can be long.
		 */
		@Override
		public String toString() {
			return "Tab [_title=" + _title + ", _clickId=" + _clickId
					+ ", _html=" + _html + "]";
		}

		public void setHtml(String value) {
			this._html = value;
		}
		
		private String _title;
		private String _clickId;
		private String _html;

	}
