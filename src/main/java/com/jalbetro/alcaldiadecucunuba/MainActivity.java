/*
 * Launcher screen that shows the main layout; Predial, reached in the tests by clicking
 * btnPredial, starts PredialPasoUno, the first payment step.
 */
package com.jalbetro.alcaldiadecucunuba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    //Abre el primer paso del pago del impuesto predial//
    public void Predial(View view) {
        Intent intent = new Intent(MainActivity.this, PredialPasoUno.class);
        startActivity(intent);
    }
}
