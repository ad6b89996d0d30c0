/*
 * Opens the book search screen by handing the intent to AppNavigator's startActivity rather than
 * starting it on the context directly.
 */
package com.nornenix.ebook.app.helper;

import android.content.Context;
import android.content.Intent;

import com.nornenix.ebook.app.app.AppNavigator;
import com.nornenix.ebook.app.ui.activity.BookSearchActivity;

public class SearchLauncher {
    public static void launch(Context context) {
        Intent intent = new Intent(context, BookSearchActivity.class);
        AppNavigator.getInstance().startActivity(context, intent);
    }
}
