/*
 * Lets the user add, rename and delete attributes of one type, such as locations. The list and its
 * type arrive in the intent extras or the saved state under the keys "attributes" and
 * "attributeType". Adding a name only changes the in-memory list. Renaming and deleting also go
 * straight to DataHelper.updateExistingList with the old name. Every exit through finish puts the
 * current list and type back into the launching intent with RESULT_OK. The long-press menu, the
 * managed edit dialog and the selectedAttribute field work together: choosing Edit stores the row
 * in selectedAttribute before the dialog is shown, and the dialog reads and renames that object.
 */
package com.solsazo.chorechecklist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.solsazo.common.ApplicationUtility;

import java.util.ArrayList;

public class AttributeList extends AppCompatActivity {
    private final static int EDIT=1;
    private final static int DELETE=2;
    /**
     * Dialog id for showDialog and onCreateDialog. It has the same value as EDIT, but the two are
     * used in different switches.
     */
    private final static int ATTRIBUTE_DETAIL = 1;
    private EditText attributeEditText;
    private ListView attributeListView;
    private AttributeAdapter attributeAdapter;
    private ArrayList<Attribute> attributes;
    private DataHelper dataHelper;
    /**
     * Set by the Edit menu action so that onPrepareDialog and the dialog's OK button work on the
     * same object.
     */
    private Attribute selectedAttribute;
    private int attributeType;
    private ApplicationUtility applicationUtility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is created before anything else because it applies the theme, and the theme
        // must be set before setContentView.
        applicationUtility = new ApplicationUtility(this);
        super.onCreate(savedInstanceState);

        applicationUtility.setActivityTheme(this);

        setContentView(R.layout.attribute_list);

        applicationUtility.setBackground(this);

        if(ApplicationUtility.isAndroidIceCreamAndAbove()){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A fresh start reads its data from the launching intent's extras. A restore reads it from
        // the state saved in onSaveInstanceState. Both use the same two keys. Without an intent,
        // the method returns before any view or adapter is set up.
        if (savedInstanceState == null) {
            if (getIntent() == null) {
                return;
            }
            Intent i = getIntent();
            savedInstanceState = i.getExtras();
        }
        attributes = savedInstanceState.getParcelableArrayList("attributes");
        this.attributeType = savedInstanceState.getInt("attributeType");
        this.setTitle("Edit " + Attribute.getAttributeTypeString(attributeType));
        dataHelper = new DataHelper(this);
        attributeListView = findViewById(R.id.attributeListView);
        attributeEditText = findViewById(R.id.attributeEditText);
        applicationUtility.hideSoftKeyboard(this);
        // The adapter wraps the same ArrayList object that is returned in finish, so adds and
        // removals made here reach the caller.
        attributeAdapter = new AttributeAdapter(this, R.layout.attribute, attributes);

        attributeListView.setAdapter(attributeAdapter);
        Button addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addNewAttribute();
            }
        });
        attributeEditText.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    addNewAttribute();
                }
                // Returning false lets the key event carry on to the EditText after Enter has
                // added the name.
                return false;
            }
        });
        registerForContextMenu(attributeListView);
    }
    @Override
    protected void onStart() {
        ChoreChecklistApplication.startActivity();
        super.onStart();
    }
    @Override
    protected void onStop() {
        ChoreChecklistApplication.stopActivity();
        super.onStop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ATTRIBUTE_DETAIL:
                LayoutInflater li = LayoutInflater.from(this);
                View promptsView = li.inflate(R.layout.simple_edit, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(applicationUtility.getText(R.string.labelEdit) + " " + Attribute.getAttributeTypeString(attributeType));
                dialogBuilder.setView(promptsView);
                final AlertDialog dialog = dialogBuilder.create();
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, applicationUtility.getText(R.string.labelOK),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                EditText attributeDetailEditText = ((AlertDialog) dialog).findViewById(R.id.simpleEditText);
                                // An empty name is ignored, and the dialog closes without any
                                // change.
                                if (attributeDetailEditText.getText().toString().equals(""))
                                    return;
                                if(selectedAttribute == null)return;
                                String oldAttributeName = selectedAttribute.getName();
                                // The Attribute is renamed in place, so the adapter's list changes
                                // too. The old name is kept so that updateExistingList can find
                                // what was stored under it.
                                selectedAttribute.setName(attributeDetailEditText.getText().toString());
                                dataHelper.updateExistingList(oldAttributeName, selectedAttribute, attributeType);
                                attributeAdapter.notifyDataSetChanged();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, applicationUtility.getText(R.string.labelCancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                return dialog;
        }
        return null;
    }
    /**
     * Every way out goes through here, including Back and the home arrow, so the caller always
     * gets the edited list with RESULT_OK and never a cancel.
     */
    @Override
    public void finish() {
        // Prepare data intent
        Intent data = getIntent();
        Bundle b = new Bundle();
        b.putParcelableArrayList("attributes", attributes);
        b.putInt("attributeType", this.attributeType);
        data.putExtras(b);
        // Activity finished ok, return the data
        setResult(RESULT_OK, data);
        super.finish();
    }
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("attributes", attributes);
        outState.putInt("attributeType", this.attributeType);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case ATTRIBUTE_DETAIL:
                // The managed dialog is reused, so its field is filled with the selected name each
                // time it is shown, not only when it is first built.
                EditText attributeDetailEditText = dialog.findViewById(R.id.simpleEditText);
                if(this.selectedAttribute == null)return;
                attributeDetailEditText.setText(this.selectedAttribute.getName());
                break;
        }
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        //get the item position that was long clicked
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // Rows with an empty name get no Edit or Delete items, so their long-press menu is empty.
        if (!attributes.get(position).getName().equalsIgnoreCase("")) {
            menu.add(0, EDIT, 0, applicationUtility.getText(R.string.labelEdit));
            menu.add(0, DELETE, 0, applicationUtility.getText(R.string.labelDelete));
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int selectedIndex = info.position;
        if (selectedIndex < 0) {
            return true;
        }
        switch (item.getItemId()) {
            case EDIT:
                selectedAttribute = attributes.get(selectedIndex);
                showDialog(ATTRIBUTE_DETAIL);
                break;
            case DELETE:
                applicationUtility.showDeleteDialog(applicationUtility.getText(R.string.labelDelete),
                        this.attributes.get(selectedIndex).getName(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion is stored as a rename to an empty Attribute under the
                                // old name, and then the row is dropped from the list. The name
                                // must be read before remove(), because the index no longer points
                                // to it afterwards.
                                dataHelper.updateExistingList(
                                        attributes.get(selectedIndex).getName(),
                                        new Attribute(""),
                                        attributeType);
                                attributes.remove(selectedIndex);
                                attributeAdapter.notifyDataSetChanged();
                            }
                        });
                break;
        }
        return true;
    }
    private void addNewAttribute() {
        // An empty field shows a prompt. A name that matches an existing one, ignoring case, is
        // dropped silently: typing "Kitchen" when "kitchen" exists adds nothing and leaves the
        // text in the field.
        if (attributeEditText.getText().toString().equals("")) {
            applicationUtility.showAlertDialog(R.string.messageEnterNameOnLeft);
            return;
        }
        for (Attribute category : attributes) {
            if (category.getName().equalsIgnoreCase(attributeEditText.getText().toString())) {
                return;
            }
        }

        // The new Attribute only joins the in-memory list. It reaches the caller through finish,
        // not through DataHelper.
        Attribute newAttribute = new Attribute(attributeEditText.getText().toString());
        attributes.add(newAttribute);
        attributeEditText.setText("");
        attributeAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:{
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
