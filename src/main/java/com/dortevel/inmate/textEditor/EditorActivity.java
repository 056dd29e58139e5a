/*
 * Runs a single-screen rich text editor whose formatting logic lives in the shared EditorPresenter
 * singleton. onCreate reads the starting text, the character limit, whether line breaks are
 * allowed and a numeric font id from the launching intent, and applies them to the edit field. It
 * then wires toolbar and button clicks to presenter calls that change spans in the field. A
 * TextWatcher gives the presenter an undo snapshot before each edit and the field's HTML after it.
 * Saving, from the toolbar menu or the back dialog, hands the presenter's HTML and the chosen font
 * to its observers and closes the screen, while the font sheet's open state is carried across
 * recreation through the saved-instance bundle.
 */
package com.dortevel.inmate.textEditor;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.dortevel.inmate.R;
import com.dortevel.inmate.bean.FontTypeface;
import com.dortevel.inmate.colorpicker.ColorPickerPopup;
import com.dortevel.inmate.colorpicker.ColorPickerView;
import com.dortevel.inmate.data.Prefs;
import com.dortevel.inmate.textEditor.font.BottomSheetFontTypeListFragment;

import java.util.ArrayList;

public class EditorActivity extends AppCompatActivity implements EditorContract.View, View.OnClickListener, BottomSheetFontTypeListFragment.CallBackListener {
    private final String TAG = EditorActivity.class.getSimpleName();
    private EditorPresenter editorPresenter;
    private TextInputEditText editorEditText;
    /**
     * Initial content from the intent; after onCreate the field itself holds the live text.
     */
    private CharSequence textCharSequence;
    /**
     * Character limit from the intent; it stays 0 when the extra is absent, and a length filter of
     * 0 rejects every insertion.
     */
    private int maxLength;
    private TextView fontSelectTextView, characterCountTextView, totalCharacter;
    private ImageView undoButton, redoButton, colorPickerButton, tutorialView;
    private Typeface typeface;
    private ArrayList<FontTypeface> typefaceArrayList;
    private FontTypeface selectedFontTypeface;
    private MaterialButton boldButton, italicButton, underlineButton;
    private Menu editorMenu;
    private BottomSheetFontTypeListFragment bottomSheetFontTypeListFragment;
    private AppCompatDialog warningDialog;
    /**
     * Intent extra keys; the launching screen has to put its values under these same strings.
     */
    private final String TEXT = "text";
    private final String TEXT_MAX_LENGTH = "text_max_length";
    private final String TYPEFACE_ID = "typeface_id";
    private final String IS_ENTER_LINE_ENABLED = "is_enter_line_enabled";
    /**
     * Bundle key recording whether the font sheet was open when state was saved.
     */
    private final String FONT_TYPE_BOTTOM_SHEET = "font_type_bottom_sheet";
    /**
     * Zero-based index of the current font, one less than the numeric font id.
     */
    private int fontPosition = 0;
    /**
     * Last colour picked from the popup; it stays 0 until the first pick.
     */
    private int textColor = 0;
    /**
     * When false, setEditTextMaxLength adds a second filter that drops typed newlines.
     */
    private boolean enterLineEnabled = true;
    /**
     * Set from the saved bundle or by getFontBottomSheetVisibility; when true, onCreate reopens
     * the font sheet.
     */
    private boolean isFontTypeBottomSheetVisible = false;
    /**
     * Created lazily on the first colour request and kept, so each later popup starts from the
     * last chosen colour.
     */
    ColorPickerView colorPickerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // The presenter is a process-wide singleton, so it must be pointed at this instance before
        // any callback can reach the view; onDestroy clears the link again.
        editorPresenter = EditorPresenter.getInstance();
        editorPresenter.setView(this);
        checkEditTextWidth();
        Toolbar toolbar = findViewById(R.id.editor_toolbar);
        toolbar.inflateMenu(R.menu.editor_menu);
        editorMenu = toolbar.getMenu();
        editorEditText = findViewById(R.id.editor_edit_text);
        fontSelectTextView = findViewById(R.id.font_type);
        characterCountTextView = findViewById(R.id.character_count_text_view);
        totalCharacter = findViewById(R.id.total_character_text_view);
        undoButton = findViewById(R.id.action_undo);
        boldButton = findViewById(R.id.action_bold);
        redoButton = findViewById(R.id.action_redo);
        italicButton = findViewById(R.id.action_italic);
        underlineButton = findViewById(R.id.action_underline);
        colorPickerButton = findViewById(R.id.action_color_picker);
        tutorialView = findViewById(R.id.tutorial_image_view);

        fontSelectTextView.setOnClickListener(this);
        editorEditText.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        underlineButton.setOnClickListener(this);
        colorPickerButton.setOnClickListener(this);

        // There is nothing to undo or redo before the first edit; the presenter enables the
        // buttons from setUndoText.
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
        // The tutorial overlay shows until it is tapped once, and the tap is stored in Prefs so
        // later launches skip it.
        if (Prefs.getInstance().isTextEditorTutorialShown()) {
            tutorialView.setVisibility(View.GONE);
        } else {
            tutorialView.setVisibility(View.VISIBLE);
            tutorialView.setOnClickListener(view -> {
                tutorialView.setVisibility(View.GONE);
                Prefs.getInstance().saveTextEditorTutorialShown(true);
            });
        }

        if (getIntent() != null) {
            textCharSequence = getIntent().getCharSequenceExtra(TEXT);
            maxLength = getIntent().getIntExtra(TEXT_MAX_LENGTH, 0);
            enterLineEnabled = getIntent().getBooleanExtra(IS_ENTER_LINE_ENABLED, true);
            // The font id must be a numeric string counting from 1: id "3" gives fontPosition 2
            // and the third font resource.
            String fontId = getIntent().getStringExtra(TYPEFACE_ID);
            fontPosition = Integer.parseInt(fontId) - 1;
            selectedFontTypeface = new FontTypeface();
            selectedFontTypeface.setFontId(fontId);
            setTypeFace();
        }

        // For a limit of 200 this label reads "/200", next to the separate live-count view.
        totalCharacter.setText("/" + maxLength);
        // Filters are installed before the initial text is set, so the limit and the newline rule
        // cover that text as well.
        setEditTextMaxLength(editorEditText, maxLength);
        if (textCharSequence != null && textCharSequence.length() != 0) {
            // The watcher is attached further down, so this setText fires no watcher callbacks. No
            // undo snapshot is taken, and the HTML has to be pushed to the presenter by hand just
            // below.
            editorEditText.setText(textCharSequence);
            int length = textCharSequence.length();
            characterCountTextView.setText(String.valueOf(length));
            editorPresenter.setHtmlText(Html.toHtml(editorEditText.getText()).replace("\n", ""));
            editorEditText.setSelection(length);
        }
        // The navigation arrow goes through the same save-or-exit dialog as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Any menu item saves: the presenter publishes its current HTML with the selected font,
        // falling back to font id "1", and then the screen closes.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                if (selectedFontTypeface == null) {
                    selectedFontTypeface = new FontTypeface();
                    selectedFontTypeface.setFontId("1");
                }
                editorPresenter.showHtmlText(selectedFontTypeface);
                finish();
                return true;
            }
        });
        // Each text change first records the old content as an undo snapshot, then recomputes the
        // field's HTML for the presenter. Span-only changes from the formatting buttons never
        // reach this watcher, so the presenter takes those snapshots itself.
        editorEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                editorPresenter.setUndoText(charSequence);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int length = charSequence.toString().length();
                characterCountTextView.setText(String.valueOf(length));
                String htmlTag = Html.toHtml(editorEditText.getText());
                Log.e(TAG, Html.toHtml(editorEditText.getText()));
                // Merges paragraphs into one, separated by two line breaks: "<p
                // dir="ltr">a</p>\n<p dir="ltr">b</p>" becomes "<p dir="ltr">a<br><br>b</p>"
                // before the remaining newlines are stripped.
                String finalHtml = htmlTag.replace("</p>\n<p dir=\"ltr\">", "<br><br>");
                Log.e(TAG, finalHtml);
                editorPresenter.setHtmlText(finalHtml.replace("\n", ""));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // start creates the presenter's network helper. The saved-state check comes last because
        // reopening the font sheet reads the fontPosition set above.
        editorPresenter.start();
        getValueFromSaveStateInstance(savedInstanceState);
    }

    /**
     * With no saved bundle the flag keeps its earlier value, which is false at creation, so the
     * sheet reopens only when the previous instance saved it as open.
     */
    private void getValueFromSaveStateInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            isFontTypeBottomSheetVisible = savedInstanceState.getBoolean(FONT_TYPE_BOTTOM_SHEET);
        }
        if (isFontTypeBottomSheetVisible)
        {
            openFontBottomSheet();
        }

    }

    private void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.text_size_issue));
        builder.setNeutralButton("OKAY", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                editorPresenter.onUndoButtonClicked(editorEditText);
                warningDialog.dismiss();
            }
        });
        warningDialog = builder.create();
        warningDialog.show();
    }

    @Override
    public void onClick(View view) {
        // The formatting buttons act on the current selection inside the presenter. Colour is
        // offered only when the field has text, and undo and redo replace the field's whole
        // content.
        switch (view.getId()) {
            case R.id.font_type:
                openFontBottomSheet();
                break;
            case R.id.action_bold:
                editorPresenter.setFontStyle(Typeface.BOLD, editorEditText);
                break;
            case R.id.action_color_picker:
                if (!editorEditText.getText().toString().isEmpty()) {
                    showColorPickerDialog(editorEditText);
                }
                break;
            case R.id.action_italic:
                editorPresenter.setFontStyle(Typeface.ITALIC, editorEditText);
                break;
            case R.id.action_redo:
                editorPresenter.onRedoButtonClicked(editorEditText);
                break;
            case R.id.action_underline:
                editorPresenter.setUnderlineStyle(editorEditText);
                break;
            case R.id.action_undo:
                editorPresenter.onUndoButtonClicked(editorEditText);
                break;

            default:
                break;
        }
    }

    /**
     * A new sheet is built on each call and given the current zero-based font position and the
     * list; the user's pick comes back through onCallBack.
     */
    private void openFontBottomSheet() {
        bottomSheetFontTypeListFragment = new BottomSheetFontTypeListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("FONT_POSITION", fontPosition);
        bundle.putParcelableArrayList("TYPEFACE_LIST", typefaceArrayList);
        bottomSheetFontTypeListFragment.setArguments(bundle);
        bottomSheetFontTypeListFragment.show(getSupportFragmentManager(), bottomSheetFontTypeListFragment.getTag());
    }


    @Override
    public void displayLoadingProgressBar(boolean shouldDisplay) {

    }

    @Override
    public void onException(Exception ex) {

    }

    @Override
    public void onNoInternetConnection() {

    }

    @Override
    public void setPresenter(EditorContract.Presenter presenter) {

    }

    /**
     * Resolves the font resource from the font id, not from fontPosition, so the two must stay in
     * step; id "1" maps to index 0.
     */
    private void setTypeFace() {
        typeface = ResourcesCompat.getFont(this, selectedFontTypeface.getFont(Integer.parseInt(selectedFontTypeface.getFontId()) - 1));
        editorEditText.setTypeface(typeface);
    }

    /**
     * The enabled state is mirrored by the tint: black when the button can be used, gray when it
     * cannot.
     */
    @Override
    public void enableUndoButton(boolean isUndoButtonEnable) {
        if (isUndoButtonEnable) {
            undoButton.setEnabled(true);
            undoButton.setColorFilter(Color.BLACK);
        } else {
            undoButton.setEnabled(false);
            undoButton.setColorFilter(Color.GRAY);
        }
    }

    @Override
    public void enableRedoButton(boolean isUndoButtonEnable) {
        if (isUndoButtonEnable) {
            redoButton.setEnabled(true);
            redoButton.setColorFilter(Color.BLACK);
        } else {
            redoButton.setEnabled(false);
            redoButton.setColorFilter(Color.GRAY);

        }
    }

    @Override
    public void onCallBack(FontTypeface fontTypeface, int position) {
        selectedFontTypeface = fontTypeface;
        fontPosition = position;
        setTypeFace();
        bottomSheetFontTypeListFragment.dismiss();
    }

    private void checkEditTextWidth() {
    }

    /**
     * Sizes the filter array to the rules in force: it always holds the length limit, plus a
     * newline filter when line breaks are off. setFilters replaces any filters the field already
     * had.
     */
    public void setEditTextMaxLength(EditText editText, final int length) {
        InputFilter[] FilterArray;

        if (enterLineEnabled) {
            FilterArray = new InputFilter[1];
        } else {
            FilterArray = new InputFilter[2];
        }
        FilterArray[0] = new InputFilter.LengthFilter(length);

        if (!enterLineEnabled) {
            FilterArray[1] = new InputFilter() {
                public CharSequence filter(CharSequence src, int start,
                                           int end, Spanned dst, int dstart, int dend) {
                    // Drops an insertion only when it is exactly one newline, as from the Enter
                    // key. Returning null keeps any other input, so pasted text containing
                    // newlines still passes.
                    if (src != null && src.toString().equals("\n")) {
                        return "";
                    } else {
                        return null;
                    }
                }
            };
        }
        editText.setFilters(FilterArray);
    }

    /**
     * Colour needs a non-empty selection; with a collapsed cursor only a snackbar hint appears.
     */
    private void showColorPickerDialog(EditText editorEditText) {
        if (editorEditText.getSelectionEnd() > editorEditText.getSelectionStart()) {
            if (colorPickerView == null) {
                colorPickerView = new ColorPickerView(this);
            }
            new ColorPickerPopup.Builder(this)
                    .initialColor(colorPickerView.getColor()) // Set initial color
                    .showIndicator(true)
                    .build().show(new ColorPickerPopup.ColorPickerObserver() {
                @Override
                public void onColorPicked(int color) {
                    textColor = color;
                    // A zero pick is still applied to the selection, but it does not become the
                    // popup's starting colour.
                    if (textColor != 0) {
                        colorPickerView.setInitialColor(color);
                    }
                    editorPresenter.setColorForSelection(editorEditText, textColor);
                }

                @Override
                public void onColor(int color, boolean fromUser) {
                    // Live colour changes while the user drags only update the remembered colour;
                    // nothing is applied to the text until onColorPicked.
                    colorPickerView.setInitialColor(color);
                }
            });
        } else {
            Snackbar.make(findViewById(android.R.id.content), R.string.text_selection, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching matters because the presenter outlives this activity: it clears its HTML and
        // drops its reference to this view.
        editorPresenter.onDetachView();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
        builder.setMessage("Unsaved data will be lost, do you want to save the data or exit?");
        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                finish();
            }
        });
        builder.setNegativeButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (selectedFontTypeface == null) {
                    selectedFontTypeface = new FontTypeface();
                    selectedFontTypeface.setFontId("1");
                }
                editorPresenter.showHtmlText(selectedFontTypeface);
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Records whether the font sheet is open and then dismisses it; after recreation,
        // getValueFromSaveStateInstance opens a new sheet based on this flag.
        outState.putBoolean(FONT_TYPE_BOTTOM_SHEET, getFontBottomSheetVisibility());
        if (isFontTypeBottomSheetVisible) {
            bottomSheetFontTypeListFragment.dismissAllowingStateLoss();
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * As a side effect, refreshes isFontTypeBottomSheetVisible from the sheet's own flag; if no
     * sheet was ever created, the result is false.
     */
    private boolean getFontBottomSheetVisibility() {
        if (bottomSheetFontTypeListFragment != null) {
            if (bottomSheetFontTypeListFragment.getBottomSheetIsVisible()) {
                isFontTypeBottomSheetVisible = true;
                return true;
            } else {
                isFontTypeBottomSheetVisible = false;
                return false;
            }
        } else {
            isFontTypeBottomSheetVisible = false;
            return false;
        }
    }
}
