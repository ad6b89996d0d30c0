/*
 * Declares an empty interface with no methods, so implementing it adds no behavior.
 */
package com.nornenix.ebook.app.ui.book;

public interface ReaderCallback {
}
