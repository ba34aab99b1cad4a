package ru.ralnerel.reborn.ui.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import ru.ralnerel.mobile.R;
import ru.ralnerel.reborn.QipRebornApplication;
import ru.ralnerel.reborn.data.Contact;
import ru.ralnerel.reborn.data.QipContactListManager;
import ru.ralnerel.reborn.ui.BaseQipActivity;
import ru.ralnerel.reborn.ui.adapters.SearchContactsAdapter;
import ru.ralnerel.reborn.util.UIHelper;

/**
 * Local contact list search. The query from the intent can be refined in the edit box, and a tap
 * on a result opens its chat.
 */
public class CLSearchResultActivity extends BaseQipActivity {
    public static final String EXTRA_SEARCH_STRING = CLSearchResultActivity.class.getCanonicalName() + ".EXTRA_SEARCH_STRING";

    private ListView resultsList = null;
    private EditText searchText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cl_search_results_activity);

        resultsList = (ListView) findViewById(R.id.list_results);
        resultsList.setEmptyView(findViewById(R.id.text_no_results));
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Contact contact = (Contact) parent.getItemAtPosition(position);
                QipRebornApplication.getInstance().setCurrentChatId(contact.getHandle());
                UIHelper.openChatFromFragment(contact.getHandle(), CLSearchResultActivity.this);
            }
        });

        searchText = (EditText) findViewById(R.id.edit_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        // Runs the first search through the watcher. A null query leaves the box empty, and after
        // a recreation the restored text searches again.
        searchText.setText(getIntent().getStringExtra(EXTRA_SEARCH_STRING));
    }

    private void search(String query) {
        // An empty query finds nothing.
        List<Contact> found = QipRebornApplication.getContacts().searchContacts(query, QipContactListManager.SEARCH_UNLIMITED);
        resultsList.setAdapter(new SearchContactsAdapter(found));
    }
}
