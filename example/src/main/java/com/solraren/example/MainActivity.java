/*
 * Shows the basket layout, activity_main, whose checkout button starts CartActivity.
 */
package com.solraren.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The shop's basket, with a checkout button that opens the cart.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.checkout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent names CartActivity explicitly, so the cart opens as a new activity
                // over the basket.
                startActivity(new Intent(MainActivity.this, CartActivity.class));
            }
        });
    }
}
