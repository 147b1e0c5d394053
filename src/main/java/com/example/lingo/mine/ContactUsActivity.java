/*
 * Builds a mail to the fixed support address from the typed question and the optional contact, and
 * hands it to a mail app. An empty question stops with a toast. When no app accepts mailto, the
 * address is shown in a toast and the screen stays open.
 */
package com.example.lingo.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lingo.BaseActivity;
import com.example.lingo.R;

/**
 * Shows the support address and mails the typed question, with the user's own contact, to it
 * through the user's mail app.
 */
public class ContactUsActivity extends BaseActivity {
    private static final String CONTACT_EMAIL = "support@app-terms.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);

        ImageButton backButton = findViewById(R.id.toolbar_contactUs_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView contactView = findViewById(R.id.contactUs_contact);
        contactView.setText(getString(R.string.contact_us) + "：" + CONTACT_EMAIL);

        EditText contentET = findViewById(R.id.contactUs_content);
        EditText emailET = findViewById(R.id.contactUs_email);
        Button okButton = findViewById(R.id.contactUs_okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a whitespace-only question count as empty.
                String content = contentET.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(ContactUsActivity.this, getString(R.string.input_question), Toast.LENGTH_SHORT).show();
                    return;
                }
                String body = content;
                String email = emailET.getText().toString().trim();
                if (!email.isEmpty()) {
                    // A question "Q" with contact "C" gives the body "Q\n\nC"; without a contact,
                    // the body is just "Q".
                    body = body + "\n\n" + email;
                }

                // ACTION_SENDTO with a mailto URI limits the choice to email apps and sets the
                // recipient from the URI.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CONTACT_EMAIL));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_us_title));
                intent.putExtra(Intent.EXTRA_TEXT, body);
                try {
                    startActivity(intent);
                    // The screen closes only after a mail app has started, so on failure the typed
                    // text remains.
                    finish();
                } catch (ActivityNotFoundException e) {
                    // Shows the address long enough for the user to write to it by hand.
                    Toast.makeText(ContactUsActivity.this, CONTACT_EMAIL, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
