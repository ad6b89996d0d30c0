/*
 * Shows a custom titled toast built from the view_toast_bg layout, reusing one Toast and its
 * inflated views for every call. The first call creates the toast and places it 130 dp above the
 * bottom; later calls only change the text or show it again.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nornenix.ebook.app.R;

public class ToastUtils {

    protected static Toast toast = null;

    private static View view;
    private static TextView titleView;
    private static TextView infoView;
    /**
     * Times are milliseconds since the epoch, and lastText holds the info text set by the most
     * recent call that reached the update branch.
     */
    private static long lastShowTime = 0;
    private static long currentTime = 0;
    private static String lastText;

    /**
     * 显示带标题的自定义Toast，重复调用时复用同一个Toast，内容相同时只重新显示。
     *
     * @param context
     * @param titleStr 标题
     * @param infoStr  内容
     */
    public static void show(Context context, String titleStr, String infoStr) {
        try {
            if (toast == null) {
                toast = new Toast(context);
                if (view == null) {
                    view = View.inflate(context, R.layout.view_toast_bg, null);
                    titleView = (TextView) view.findViewById(R.id.view_toast_title_txt);
                    infoView = (TextView) view.findViewById(R.id.view_toast_info_txt);

                }
                titleView.setText(titleStr);
                infoView.setText(infoStr);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM, 0, DisplayUtils.dipToPxRounded(130));
                toast.show();
                lastShowTime = System.currentTimeMillis();
            } else {
                currentTime = System.currentTimeMillis();
                // lastText is set only in this branch, so the second call always updates the views
                // even when its text matches the first call's; after that, identical text is shown
                // again only if the clock has moved past lastShowTime. Any exception, such as a
                // null infoStr here, is printed and swallowed.
                if (infoStr.equals(lastText)) {
                    if (currentTime - lastShowTime > 0) {
                        toast.show();
                    }
                } else {
                    lastText = infoStr;
                    titleView.setText(titleStr);
                    infoView.setText(infoStr);
                    toast.show();
                }



            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        lastShowTime = currentTime;

    }


}
