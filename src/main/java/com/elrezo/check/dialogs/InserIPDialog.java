package com.elrezo.check.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.elrezo.android.constants.Urls;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.Server;

/**
 * Opened by the server chooser for Server.OTHER: the host typed here takes the place of "[IP]"
 * in OTHER's common and reporting servers, and the login statics and Urls follow it.
 */
public class InserIPDialog extends AlertDialog {

	private static final String IP = "[IP]";
	/**
	 * OTHER's servers as declared, so a second host replaces "[IP]" again and not the first host.
	 */
	private static final String COMMON_SERVER = Server.OTHER.getCommonServer();
	private static final String REPORTING_SERVER = Server.OTHER.getReportingServer();

	public InserIPDialog(Context context) {
		super(context);
		final EditText host = new EditText(context);
		host.setHint("IP address");
		setTitle("Server IP");
		setView(host);
		setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setHost(host.getText().toString().trim());
			}
		});
	}

	/**
	 * "10.0.0.5" keeps the declared port, "10.0.0.5:9000" brings its own.
	 */
	public static void setHost(String host) {
		Server.OTHER.setCommonServer(withHost(COMMON_SERVER, host));
		Server.OTHER.setReportingServer(withHost(REPORTING_SERVER, host));
		LoginManager.commonServer = Server.OTHER.getCommonServer();
		LoginManager.reportingServer = Server.OTHER.getReportingServer();
		Urls.recreateUrls();
	}

	private static String withHost(String server, String host) {
		if (host.contains(":")) {
			server = server.replaceFirst(":\\d+$", "");
		}
		return server.replace(IP, host);
	}
}
