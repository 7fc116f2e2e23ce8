package app.ui2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.phonebells.ringtone.ringtonemaker.R;

import java.util.ArrayList;

/**
 * Asks for a file name and ringtone type. The choice is delivered by sending resultMessage with
 * the text in obj and the type index in arg1.
 */
public class FileSaveDialog extends Dialog {

    public ArrayList<String> typeNames;
    public Spinner typeSpinner;
    public EditText filenameEdit;
    public String baseName;
    public Message resultMessage;

    public FileSaveDialog(Context context, Resources res, String name,
                          Message msg) {
        super(context);
        setContentView(R.layout.file_save);
        setTitle(res.getString(R.string.file_save_title));

        // Create list of ringtone types for the spinner.
        typeNames = new ArrayList<String>();


        // This order fixes the index sent in arg1 (0 music, 1 alarm, 2 notification, 3 ringtone);
        // reordering changes what the receiver gets.
        typeNames.add(res.getString(R.string.type_music));
        typeNames.add(res.getString(R.string.type_alarm));
        typeNames.add(res.getString(R.string.type_notification));
        typeNames.add(res.getString(R.string.type_ringtone));


        // Construct the object for the custom filename edit box.
        filenameEdit = (EditText) findViewById(R.id.filename);

        // Construct the adapter for the ringtone type spinner.
        baseName = name;
        ArrayAdapter adapter = new ArrayAdapter(context,
                R.layout.file_spinner_item, typeNames);
        adapter.setDropDownViewResource(R.layout.file_spinner_item);

        // Call updateFilename() whenever the type of ringtone changes.
        typeSpinner = (Spinner) findViewById(R.id.ringtone_type);
        typeSpinner.setAdapter(adapter);
        // Starts on ringtone. The name is filled before the listener is attached, so the spinner's
        // first selection callback finds matching text and changes nothing.
        typeSpinner.setSelection(3);
        lastTypeIndex = 3;
        updateFilename(false);
        typeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        updateFilename(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // Add listeners to the save and cancel buttons.
        View saveButton = findViewById(R.id.save);
        saveButton.setOnClickListener(saveClickListener);
        View cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        resultMessage = msg;
    }

    /**
     * Call this function whenever a change is made to the type of ringtone.
     * Sets the filename field to the base name followed by the selected type.
     *
     * @param newTypeSelected true only if the call is due to a new type being
     *                        selected by the user by clicking on the "ringtone_type" Spinner.
     *                        The field is then only updated if it hasn't been manually edited.
     */
    public final void updateFilename(boolean newTypeSelected) {
        // When the user selects another type, a filename that has been
        // edited by hand is kept.
        if (newTypeSelected) {
            // Moving from ringtone to alarm rewrites "Song Ringtone" to "Song Alarm", but a name
            // typed by hand such as "My tone" is left alone.
            Editable txt = filenameEdit.getText();

            // The text must match the concatenation of basename and the string
            // of the previous type. Otherwise, this function won't update
            // the filename field.
            if (!(baseName + " " + typeNames.get(lastTypeIndex))
                    .contentEquals(txt))
                return;
        }
        int index = typeSpinner.getSelectedItemPosition();
        String type = typeNames.get(index);
        filenameEdit.setText(baseName + " " + type);
        // Updated only when the text is rewritten, so after a manual edit later selections keep
        // comparing against the old type.
        lastTypeIndex = typeSpinner.getSelectedItemPosition();
    }

    /**
     * Stores the index of the last type which was selected.
     */
    public int lastTypeIndex;

    /**
     * Function used as the click listener for the save button.
     */
    public View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // obj holds the Editable itself, not a String. The message must have a target handler
            // for sendToTarget to work.
            resultMessage.obj = filenameEdit.getText();
            resultMessage.arg1 = typeSpinner.getSelectedItemPosition();
            resultMessage.sendToTarget();
            dismiss();
        }
    };

    /**
     * Function used as a click listener for the cancel button.
     */
    public View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
