/*
 * Drives a firmware-update flow through a chain of dialogs: an OTA descriptor with flag 2 gets an
 * optional prompt with a cancel button, flag 4 gets a prompt whose only button starts the
 * download, and any other flag shows nothing. Confirming checks the active network, and when a
 * non-Wi-Fi connection is active a second prompt states the download size before going on. The
 * download runs through the SDK on an IO thread, posts whole-percent progress to a progress dialog
 * on the main thread, and ends in a result dialog for success or failure. Every dialog builder
 * closes the previous dialog held in the same field before replacing it, and shutDown unsubscribes
 * the download before closing all three dialogs.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.zenribex.airdiskhdd.tv.R;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.airdiskhdd.view.UDiskTextViewDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.api.IDMSdk;
import com.zenribex.dmsdk.model.DMOTA;

import java.util.Locale;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OtaUpgreadeHelper {
    private ProgressDialog fwProDialog;
    private UDiskTextViewDialog fwUpdateDialog;
    private UDiskTextViewDialog fwDownloadedDialog;
    /**
     * Holds the download subscriptions so shutDown can end them together; once unsubscribed, an
     * RxJava CompositeSubscription unsubscribes anything added later straight away, so a download
     * started after shutDown gets no UI callbacks.
     */
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private Context context;

    public OtaUpgreadeHelper(Context context) {
        this.context = context;
    }


    /**
     * Flag 2 gives the optional prompt and flag 4 the forced one; any other flag value returns
     * without showing anything.
     */
    public void startOtaUpgrade(DMOTA ota) {
        if (ota.flag == 2) {
            showFwDownloadDialog(ota);
        } else if (ota.flag == 4) {
            showFwForceDownloadDialog(ota);
        }
    }


    private void showFwDownloadDialog(final DMOTA ota) {
        String content = String.format(context.getString(R.string.DM_Remind_Update_Download_ask), ota.name);
        String content1 = String.format(context.getString(R.string.DM_setting_update_content1), ota.version);
        String content2 = String.format(context.getString(R.string.DM_setting_update_content2), ConvertUtil.convertFileSize(ota.size, 2));

        // Only the language code is compared, so every Chinese locale, whatever its region, gets
        // description and all others get description_en.
        String lan = Locale.getDefault().getLanguage();
        String content3;
        if ("zh".equals(lan)) {
            content3 = String.format(context.getString(R.string.DM_setting_update_content3), ota.description);
        } else {
            content3 = String.format(context.getString(R.string.DM_setting_update_content3), ota.description_en);
        }

        // content1 is reused to hold the whole body: the version, size and description lines, each
        // preceded by a newline.
        content1 = "\n" + content1 + "\n" + content2 + "\n" + content3;
        closeFwUpdateDialog();
        fwUpdateDialog = new UDiskTextViewDialog(context, 2);
        fwUpdateDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
        fwUpdateDialog.setClickButtonDismiss(true);
        fwUpdateDialog.setContent(content1);
        fwUpdateDialog.setCancelable(false);
        fwUpdateDialog.setTitleContent(content);
        fwUpdateDialog.setLeftBtn(context.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        fwUpdateDialog.setRightBtn(context.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mConnectivity.getActiveNetworkInfo();
                // Only an active connection of a type other than Wi-Fi, such as mobile data, gets
                // the size warning; with no active network, info is null and the download starts
                // directly.
                if ((info != null && info.getType() != ConnectivityManager.TYPE_WIFI)) {
                    initFwUpdateDialog1(ota.size);
                } else {
                    CreateProgressWindow();
                    downloadFW();

                }
            }
        });
        fwUpdateDialog.show();
    }


    /**
     * Same body text as the optional prompt, but with a different title and only a left button,
     * which downloads, while setCancelable(false) is set on the dialog.
     */
    private void showFwForceDownloadDialog(final DMOTA ota) {
        String content = String.format(context.getString(R.string.DM_setting_mandatory_update_found_newFW1), ota.name);
        String content1 = String.format(context.getString(R.string.DM_setting_update_content1), ota.version);
        String content2 = String.format(context.getString(R.string.DM_setting_update_content2), ConvertUtil.convertFileSize(ota.size, 2));
        String content3 = String.format(context.getString(R.string.DM_setting_update_content3), "zh".equals(Locale.getDefault().getLanguage()) ? ota.description : ota.description_en);
        content1 = "\n" + content1 + "\n" + content2 + "\n" + content3;
        closeFwUpdateDialog();
        fwUpdateDialog = new UDiskTextViewDialog(context, 1);
        fwUpdateDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
        fwUpdateDialog.setClickButtonDismiss(true);
        fwUpdateDialog.setContent(content1);
        fwUpdateDialog.setCancelable(false);
        fwUpdateDialog.setTitleContent(content);
        fwUpdateDialog.setLeftBtn(context.getString(R.string.DM_setting_mandatory_update_download), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ConnectivityManager mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mConnectivity.getActiveNetworkInfo();
                if ((info != null && info.getType() != ConnectivityManager.TYPE_WIFI)) {
                    initFwUpdateDialog1(ota.size);
                } else {
                    CreateProgressWindow();
                    downloadFW();
                }


            }
        });
        fwUpdateDialog.show();
    }


    /**
     * Built after the update prompt is closed, so the size warning replaces it in fwUpdateDialog;
     * here the size is formatted with byteConvert rather than convertFileSize.
     */
    private void initFwUpdateDialog1(long size) {
        closeFwUpdateDialog();
        String content = String.format(context.getString(R.string.DM_Remind_Update_Mobile_ask), ConvertUtil.byteConvert(size, false));
        fwUpdateDialog = new UDiskTextViewDialog(context, 2);
        fwUpdateDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
        fwUpdateDialog.setClickButtonDismiss(true);
        fwUpdateDialog.setContent(content);
        fwUpdateDialog.setCancelable(false);
        fwUpdateDialog.setTitleContent(context.getString(R.string.DM_setting_getotaupgrade_successful_tips));
        fwUpdateDialog.setLeftBtn(context.getString(R.string.DM_setting_getotaupgrede_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        fwUpdateDialog.setRightBtn(context.getString(R.string.DM_setting_getotaupgrede_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CreateProgressWindow();
                downloadFW();
            }
        });
        fwUpdateDialog.show();
    }


    /**
     * Wraps the SDK download in an Observable whose emitter turns progress callbacks into
     * percentages; ret is checked only after downloadFw returns, so completion or error is
     * signalled when the call ends, and subscribeOn(io) keeps that call off the main thread.
     * BackpressureMode.LATEST keeps only the newest percentage if the main thread lags.
     */
    protected void downloadFW() {
        Subscription subscription = Observable.create(new Action1<Emitter<Integer>>() {
            @Override
            public void call(final Emitter<Integer> subscriber) {
                int ret = DMSdk.getInstance().downloadFw(new IDMSdk.FwDownloadListener() {

                    // Starting at -1 means the first report is always emitted, even when it is 0.
                    int oldPro = -1;

                    @Override
                    public void onProgressChange(long total, long already) {
                        // Multiplies before dividing, in long, so small fractions aren't lost:
                        // already 512 of total 2048 gives 51200 / 2048 = 25.
                        int progresses = (int) ((already * 100) / total);
                        // Only changed percentages are emitted, so many byte-level callbacks
                        // within the same percent produce one UI update.
                        if (progresses != oldPro) {
                            oldPro = progresses;
                            subscriber.onNext(progresses);
                        }

                    }
                });

                // A return of 0 is treated as success; any other value becomes an error for the
                // subscriber.
                if (ret == 0) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("download fail"));
                }

            }
        }, Emitter.BackpressureMode.LATEST).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onNext(Integer progresses) {
                        // Clamps the value into 0 to 100 before it reaches the dialog; for example
                        // 105 shows as 100 and -3 as 0.
                        if (progresses > 0) {
                            fwProDialog.setProgress(progresses > 100 ? 100 : progresses);
                        } else {
                            fwProDialog.setProgress(0);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // Both end paths close the progress window first and then reuse the same
                        // result dialog with different text.
                        cancelProgressWindow();
                        createDownloadFinishWindow(context.getString(R.string.DM_setting_mandatory_update_download_done));
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressWindow();
                        createDownloadFinishWindow(context.getString(R.string.DM_Remind_Upgrade_Downloading_failed));
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    /**
     * Clearing the field after dismissing makes repeated calls harmless no-ops.
     */
    private void closeFwUpdateDialog() {
        if (fwUpdateDialog != null) {
            if (fwUpdateDialog.isShowing()) {
                fwUpdateDialog.dismiss();
            }
            fwUpdateDialog = null;
        }
    }


    protected void CreateProgressWindow() {
        // Any existing progress dialog is closed first, so a repeated download start doesn't leave
        // an orphaned window.
        cancelProgressWindow();
        fwProDialog = new ProgressDialog(context);
        fwProDialog.setTitleContent(context.getString(R.string.DM_Remind_Upgrade_downloading));
        fwProDialog.setProgress(0);
        fwProDialog.setLeftBtn(context.getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // This listener only asks the SDK to cancel; it neither unsubscribes nor closes
                // the window itself.
                DMSdk.getInstance().cancelDownloadFw();
            }
        });
        fwProDialog.show();
    }


    protected void cancelProgressWindow() {
        if (fwProDialog != null) {
            if (fwProDialog.isShowing()) {
                fwProDialog.dismiss();
            }
            fwProDialog = null;
        }
    }


    protected void createDownloadFinishWindow(String content) {
        // Closes an earlier result dialog so only one is referenced at a time.
        closeDownloadFinishWindow();
        fwDownloadedDialog = new UDiskTextViewDialog(context, 1);
        fwDownloadedDialog.getTitleLinearLayout().setVisibility(View.VISIBLE);
        fwDownloadedDialog.setClickButtonDismiss(true);
        fwDownloadedDialog.setContent(content);
        fwDownloadedDialog.setCancelable(false);
        fwDownloadedDialog.setTitleContent(context.getString(R.string.DM_setting_getotaupgrade_successful_tips));
        fwDownloadedDialog.setLeftBtn(context.getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        fwDownloadedDialog.show();
    }

    protected void closeDownloadFinishWindow() {
        if (fwDownloadedDialog != null) {
            if (fwDownloadedDialog.isShowing()) {
                fwDownloadedDialog.dismiss();
            }
            fwDownloadedDialog = null;
        }
    }


    /**
     * Unsubscribing comes first so that no onNext or onCompleted can run against the progress
     * dialog after cancelProgressWindow has set it to null.
     */
    public void shutDown() {
        mCompositeSubscription.unsubscribe();
        closeDownloadFinishWindow();
        cancelProgressWindow();
        closeFwUpdateDialog();
    }


}
