package com.elrezo.android.data;

import android.os.Handler;

import com.elrezo.android.JobRunnerService;
import com.elrezo.android.ServiceCaller;
import com.elrezo.check.SaxUtil;

import org.xml.sax.Attributes;

/**
 * Wraps another caller. A successful response is parsed as a providers list in a background job,
 * and the ProvidersList is handed to the wrapped caller on the handler's thread. Failures are
 * forwarded directly.
 */
public class ProvidersListParserCaller extends ServiceCaller {

	private JobRunnerService _jobRunnerService;
	private Handler _handler;
	private ServiceCaller _caller;

	public ProvidersListParserCaller(JobRunnerService jobRunnerService, Handler handler, ServiceCaller caller) {
		_jobRunnerService = jobRunnerService;
		_handler = handler;
		_caller = caller;
	}

	@Override
	public void success(final Object data) {
		Runnable job = new Runnable() {

			@Override
			public void run() {
				// SaxUtil reports a failed parse and returns null.
				final ProvidersList providers = SaxUtil.parseXml((String) data, new ProvidersSaxHandler());
				_handler.post(new Runnable() {

					@Override
					public void run() {
						if (providers == null) {
							_caller.failure(data, "Error parsing");
						} else {
							_caller.success(providers);
						}
					}
				});
			}
		};

		_jobRunnerService.handleBackgroundJob(job);
	}

	@Override
	public void failure(Object error, String description) {
		_caller.failure(error, description);
	}

	/**
	 * Reads provider elements with the children the providers lists use (provider-id,
	 * provider-name, provider-category and the username, password, custom1, custom2 labels).
	 */
	private static class ProvidersSaxHandler extends GenericAbstractSaxhandler<ProvidersList> {

		private ProvidersList _data = new ProvidersList();
		private String _name;
		private int _id;
		private String _category;
		private String _username;
		private String _password;
		private String _custom1;
		private String _custom2;

		@Override
		protected void doStartElement(String uri, String localName, String qName, Attributes attributes) {
			if ("provider".equals(localName)) {
				_name = null;
				_id = 0;
				_category = null;
				_username = null;
				_password = null;
				_custom1 = null;
				_custom2 = null;
			}
		}

		@Override
		protected void doEndElement(String elementName, String value) {
			if ("provider".equals(elementName)) {
				_data.add(new ProviderBean(_name, _id, null, _category, _username, _password, _custom1, _custom2));
			} else if ("provider-id".equals(elementName)) {
				_id = Integer.parseInt(value);
			} else if ("provider-name".equals(elementName)) {
				_name = value;
			} else if ("provider-category".equals(elementName)) {
				_category = value;
			} else if ("username".equals(elementName)) {
				_username = value;
			} else if ("password".equals(elementName)) {
				_password = value;
			} else if ("custom1".equals(elementName)) {
				_custom1 = value;
			} else if ("custom2".equals(elementName)) {
				_custom2 = value;
			}
		}

		@Override
		public ProvidersList getData() {
			return _data;
		}
	}
}
