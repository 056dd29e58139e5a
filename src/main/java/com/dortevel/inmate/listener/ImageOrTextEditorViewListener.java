/*
 * Callbacks for an image-or-text editor's host: opening the image list, the address list or the
 * text editor, optionally prefilled with text, font name and cursor position, switching add/change
 * labels, and toggling progress.
 */
package com.dortevel.inmate.listener;

public interface ImageOrTextEditorViewListener {

    public void openImageList();

    public void openTextEditor();

    public void changeAddOrChangeImageLabel();

    public void changeBackAddOrChangeImageLabel();

    public void changeBackAddOrEditTextLabel();

    public void changeAddOrEditTextLabel();

    public void changeVisibilityOfProgressBar(boolean isVisible);

    public void openAddressListScreenToFetchAddress();

    public void openTextEditorWithText(CharSequence text, String fontNameSelected, int textCursorPosition);
}
