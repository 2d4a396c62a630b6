/*
 * Checks that the manifest's launcher is MainActivity and that its Predial button starts
 * PredialPasoUno.
 */
package com.jalbetro.alcaldiadecucunuba;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void elLanzadorEsElInicioYSuBotonAbrePredialPasoUno() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent lanzador = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // The launch intent comes from the package manager, so this checks the manifest entry and
        // not only the class.
        assertEquals(MainActivity.class.getName(), lanzador.getComponent().getClassName());

        activity.findViewById(R.id.btnPredial).performClick();
        // getNextStartedActivity reads the intent the click queued; the next activity is never
        // created.
        assertEquals(PredialPasoUno.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
