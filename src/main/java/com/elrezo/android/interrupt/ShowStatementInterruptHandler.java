/*
 * Displays a statement whose location, type, title and lifetime come from the interrupt url's
 * query. A pdf is fetched through APIManager from an AsyncTask, written to app-private storage
 * under a timestamped name, and opened in the first matching viewer from a fixed package list. Any
 * other type opens in the in-app web page screen. A non-cancelable processing dialog and the
 * activity's updating animation cover the download. Once a pdf is opened, the file is scheduled
 * with FileDeletionManager for the expiration time and is also overwritten with a bundled
 * placeholder after the same delay.
 */
package com.elrezo.android.interrupt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.fileCabinet.ProcessingDialog;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.replaceableText.ReplacableText;
import com.elrezo.applicationContextSingeltons.FileDeletionManager;
import com.elrezo.check.PIAApplication;
import com.elrezo.check.activities.WebPageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShowStatementInterruptHandler extends InterruptHandler {

    public static final String URL = "interupt/showStatement";

    /**
     * In milliseconds, as used with System.currentTimeMillis and postDelayed below; it is the
     * fallback when the url gives no usable expirationTime.
     */
    public static final long TIME_TO_DELETE_STATEMENT = 300000; // 5 minutes

    /**
     * Every downloaded statement file in the app's files directory starts with this prefix.
     */
    public static final String STATEMENT_FILE_PREFIX = "statement-";

    private static final InterruptHandler instance = new ShowStatementInterruptHandler();

    /**
     * Formats the file name suffix down to milliseconds.
     */
    static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

    private ShowStatementInterruptHandler() {
    }

    @Override
    public boolean doInterrupt(AbstractActivity abstractActivity, String url) {
        // ret is never changed, so this handler always reports false, unlike its siblings.
        boolean ret = false;

        Uri uri = Uri.parse(url);
        // url is the statement location, either absolute or relative to the common server;
        // fileType selects the pdf path; expirationTime overrides the default delay.
        String statementUrl = uri.getQueryParameter("url");
        String fileType = uri.getQueryParameter("fileType");
        String expirationTime = uri.getQueryParameter("expirationTime");
        String title = uri.getQueryParameter("title");

        showStatement(abstractActivity, statementUrl, title, fileType, expirationTime);

        return ret;
    }

    private void showStatement(AbstractActivity abstractActivity, String statementUrl, String title, String fileType,
	    String expirationTime) {
        // Only an all-digit, positive value replaces the default: "60000" gives 60000 ms, while
        // "0", "-5", "1.5" or "abc" keep 300000.
        long expirationTimeLong = TIME_TO_DELETE_STATEMENT;
        if (expirationTime != null) {
            if (expirationTime.matches("\\d+")) {
                int expirationTimeFromUrl = Integer.valueOf(expirationTime);
                if (expirationTimeFromUrl > 0) {
                    expirationTimeLong = expirationTimeFromUrl;
                }
            }
        }
        final long expirationTimeFinal = expirationTimeLong;

        // A missing or empty title becomes "Statement"; the title is only used on the web page
        // path.
        if (TextUtils.isEmpty(title)) {
            title = "Statement";
        }

        String fetchUrl;
        // the statement url may or may not already contain the common server
        if (statementUrl != null && isOnCommonServer(statementUrl)) {
            fetchUrl = statementUrl;
        } else {
            // Any other value, such as a relative path "/statements/1", is appended to
            // LoginManager.commonServer.
            fetchUrl = LoginManager.commonServer + statementUrl;
        }

        // The comparison ignores case, so "APPLICATION/PDF" also downloads, while a null fileType
        // goes to the web page.
        if ("application/pdf".equalsIgnoreCase(fileType)) {
            openPdf(abstractActivity, fileType, expirationTimeFinal, fetchUrl);
        } else {
            Intent intent = WebPageActivity.getCreationIntent(abstractActivity, title, fetchUrl, true, null, false);
            abstractActivity.startActivity(intent);
        }
    }

    /**
     * Requires both a textual prefix match and equal authorities, compared without case. The
     * prefix test alone would accept a url whose host merely begins with the server's host, and
     * the authority comparison rejects that. A null commonServer always yields false.
     */
    private static boolean isOnCommonServer(String url) {
        String server = LoginManager.commonServer;
        if (server == null || !url.startsWith(server)) {
            return false;
        }
        String urlAuthority = Uri.parse(url).getAuthority();
        String serverAuthority = Uri.parse(server).getAuthority();
        return urlAuthority != null && urlAuthority.equalsIgnoreCase(serverAuthority);
    }

    public void openPdf(final AbstractActivity abstractActivity, final String fileType,
	    final long expirationTimeFinal, final String fetchUrl) {
        final ProcessingDialog dialog = new ProcessingDialog(abstractActivity, ReplacableText.OPENING_YOUR_STATEMENT
                .getText());
        // Not cancelable, so it stays up until dismissDialog closes it in one of the callbacks.
        dialog.setCancelable(false);
        dialog.show();

        // Hidden again at the start of success.
        abstractActivity.showUpdatingAnimation();

        AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object... params) {
                // The request is handed to APIManager from the AsyncTask's background thread, and
                // its results arrive through this ServiceCaller.
                APIManager.getInstance(abstractActivity).getRawDataByGetRequest(null, fetchUrl,
                        new ServiceCaller<InputStream>() {
                            @Override
                            public void success(InputStream inputStream) {
                                abstractActivity.hideUpdatingAnimation();

                                // write file to directory and start intent
                                FileOutputStream fos = null;
                                Date now = Calendar.getInstance().getTime();
                                String datePostfix = formatter.format(now);
                                // The name has the shape "statement-" followed by the
                                // yyyy-MM-dd-HH-mm-ss-SSS timestamp and ".pdf".
                                final String fileName = STATEMENT_FILE_PREFIX + datePostfix + ".pdf";
                                try {
                                    // MODE_PRIVATE creates or truncates the file in the app's own
                                    // files directory, which is why filePath below is built from
                                    // getFilesDir.
                                    fos = abstractActivity.openFileOutput(fileName, Context.MODE_PRIVATE);
                                    byte[] buffer = new byte[4096];
                                    int len;

                                    // Copies in 4096-byte chunks until read returns -1 at end of
                                    // stream.
                                    while ((len = inputStream.read(buffer)) != -1) {
                                        fos.write(buffer, 0, len);
                                    }
                                } catch (IOException e) {
                                    // A read or write error goes to failure, which closes the
                                    // dialog and shows a toast; the finally block still closes
                                    // both streams before the return takes effect.
                                    failure(null, e.getMessage());
                                    return;
                                } finally {
                                    try {
                                        inputStream.close();
                                    } catch (IOException e2) {
                                    }

                                    try {
                                        if (fos != null) {
                                            fos.close();
                                        }
                                    } catch (IOException e2) {
                                    }
                                }

                                // The same location openFileOutput wrote to.
                                String filePath = abstractActivity.getFilesDir().getAbsolutePath()
                                        + File.separator + fileName;

                                Intent intent = new Intent();
                                // FileProvider turns the private file into a content uri; the
                                // authority has to match a provider the app declares, or
                                // getUriForFile throws IllegalArgumentException.
                                intent.setDataAndType(FileProvider.getUriForFile(abstractActivity, "com.elrezo.fileprovider",
                                        new File(filePath)), fileType);
                                // Lets the chosen viewer read the content uri without access to
                                // the app's files.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                List<ResolveInfo> activities = null;

                                // search the known PDF viewer packages in order
                                String[] searchPackages = { "com.adobe.reader", "com.foxit.mobile.pdf.lite",
                                        "radaee.pdf", };

                                // Tries each listed package in order and stops at the first one
                                // with a matching activity; getActivities leaves the intent's
                                // package set to the last package tried.
                                for (String pack : searchPackages) {
                                    if (activities == null || activities.size() == 0) {
                                        activities = getActivities(abstractActivity, intent, pack);
                                    }

                                    if (activities != null && activities.size() > 0) {
                                        break;
                                    }
                                }

                                if (activities != null && activities.size() > 0) {
                                    ResolveInfo info = activities.get(0);
                                    // Makes the intent explicit to the first resolved activity of
                                    // that package.
                                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                                    abstractActivity.startActivity(intent);
                                    dismissDialog(dialog);

                                    // Registered for deletion at now plus the delay, e.g. 300000
                                    // ms after opening by default.
                                    FileDeletionManager.getInstance().scheduleFileForDeletion(
                                            abstractActivity.getApplicationContext(), fileName,
                                            System.currentTimeMillis() + expirationTimeFinal);

                                    // overwrite the statement with the bundled placeholder PDF once it expires
                                    Runnable deleteFile = new Runnable() {
                                        @Override
                                        public void run() {
                                            AssetManager assetManager = abstractActivity.getAssets();
                                            FileOutputStream fos = null;
                                            InputStream inputStream = null;
                                            try {
                                                fos = abstractActivity.openFileOutput(fileName,
                                                        Context.MODE_PRIVATE);
                                                inputStream = assetManager.open("sorry.pdf");
                                                byte[] buffer = new byte[4096];
                                                int len;

                                                while ((len = inputStream.read(buffer)) != -1) {
                                                    fos.write(buffer, 0, len);
                                                }

                                                ClientLog.d(getClass().getSimpleName(), "file " + fileName + " deleted");
                                            } catch (IOException e) {
                                            } finally {
                                                try {
                                                    if (inputStream != null) {
                                                        inputStream.close();
                                                    }
                                                } catch (IOException e2) {
                                                }

                                                try {
                                                    if (fos != null) {
                                                        fos.close();
                                                    }
                                                } catch (IOException e2) {
                                                }
                                            }
                                        }
                                    };

                                    // The placeholder overwrite is posted on the application
                                    // handler with the same delay as the scheduled deletion.
                                    PIAApplication.getHandler().postDelayed(deleteFile, expirationTimeFinal);
                                } else {
                                    // If none of the listed viewers is installed, a market details
                                    // page for the first listed package opens instead, and no
                                    // deletion or overwrite is scheduled for the downloaded file.
                                    Uri marketUri = Uri.parse("market://details?id=com.adobe.reader");
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                                    abstractActivity.startActivity(marketIntent);
                                    dismissDialog(dialog);
                                }
                            }

                            // Swallows any exception from dismiss, so closing the dialog never
                            // stops the success or failure path.
                            public void dismissDialog(final ProcessingDialog dialog) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void failure(Object data, String message) {
                                dismissDialog(dialog);
                                // Shows a fixed "Error" text; the message passed in is not
                                // displayed.
                                Toast.makeText(abstractActivity, "Error", Toast.LENGTH_SHORT).show();
                            }
                        });

                return null;
            }
        };
        // No parameters are passed, and doInBackground does not read any.
        asyncTask.execute((Object[]) null);
    }

    @Override
    public String getUrl() {
        return URL;
    }

    /**
     * Restricts the intent to pack, a change that stays on the intent after return, then asks the
     * package manager for matching activities with no flags.
     */
    protected List<ResolveInfo> getActivities(final AbstractActivity abstractActivity, Intent intent, String pack) {
        List<ResolveInfo> activities;
        intent.setPackage(pack);
        activities = abstractActivity.getPackageManager().queryIntentActivities(intent, 0);
        return activities;
    }

    public static InterruptHandler getInstance() {
        return instance;
    }
}
