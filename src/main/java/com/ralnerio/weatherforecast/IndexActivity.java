package com.ralnerio.weatherforecast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** The launcher: the user types a city, which is saved for MainActivity to fetch. */
public class IndexActivity extends Activity {

    EditText city_edt;
    Button show_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        city_edt = findViewById(R.id.edt_city);
        show_btn = findViewById(R.id.btn_show);

        show_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed, so " Cairo " is saved as "Cairo" and an entry of only spaces counts as
                // empty.
                String city = city_edt.getText().toString().trim();
                if (city.isEmpty()) {
                    city_edt.setError(getString(R.string.enter_city));
                    return;
                }
                // The intent carries no city, so MainActivity has to read this saved value.
                SharedPref.savePrefValue(IndexActivity.this, city);
                Intent in = new Intent(IndexActivity.this, MainActivity.class);
                startActivity(in);
                // The launcher leaves the back stack; MainActivity's back button starts it again.
                finish();
            }
        });
    }
}
