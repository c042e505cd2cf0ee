package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;
import android.widget.EditText;

import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.api.ContentObject;

class AddToNotepadListener implements DialogInterface.OnClickListener {

    final BasicReicheltActivity activity;
    final ContentObject item;
    final ItemType notepad;
    final EditText quantityInput;

    AddToNotepadListener(BasicReicheltActivity activity,
                         ContentObject item, ItemType notepad, EditText quantityInput) {
        this.activity = activity;
        this.item = item;
        this.notepad = notepad;
        this.quantityInput = quantityInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field must hold a valid integer; empty or non-numeric text throws
        // NumberFormatException.
        int quantity = Integer.parseInt(quantityInput.getText().toString());
        BasicReicheltActivity.app.addToNotepad(
                this.item.getName(), this.notepad, this.item.getId(), quantity);
    }

}
