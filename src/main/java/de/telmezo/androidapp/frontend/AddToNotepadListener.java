/*
 * Dialog button handler that parses the quantity typed into the given field and adds the item's
 * name, type and id with that quantity to the notepad, through the application object held
 * statically by BasicReicheltActivity.
 */
package de.telmezo.androidapp.frontend;

import android.content.DialogInterface;
import android.widget.EditText;

import de.telmezo.androidapp.database.ItemType;
import de.telmezo.androidapp.api.ContentObject;

class AddToNotepadListener implements DialogInterface.OnClickListener {

    final BasicReicheltActivity activity;
    final ContentObject item;
    final ItemType type;
    final EditText quantityInput;

    AddToNotepadListener(BasicReicheltActivity activity,
                         ContentObject item, ItemType type, EditText quantityInput) {
        this.activity = activity;
        this.item = item;
        this.type = type;
        this.quantityInput = quantityInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The field takes digits only; when it is empty or too large, the entry stays as it was.
        int quantity;
        try {
            // A text such as "3" parses to 3 and is passed on as is; no range check is made here.
            quantity = Integer.parseInt(quantityInput.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        BasicReicheltActivity.app.addToNotepad(
                this.item.getName(), this.type, this.item.getId(), quantity);
    }

}
