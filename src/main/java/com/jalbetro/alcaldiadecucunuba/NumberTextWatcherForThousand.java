package com.jalbetro.alcaldiadecucunuba;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

//Muestra el valor del campo con los miles separados por coma: 1234567 se ve 1,234,567//
public class NumberTextWatcherForThousand implements TextWatcher {
    private EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Commas already shown are stripped before regrouping, so typing into formatted text stays
        // stable. For example, "1,234" plus "5" becomes "12345", which shows as "12,345".
        String valor = s.toString().replace(",", "");
        // Empty text is left untouched, so clearing the field keeps it empty instead of writing it
        // again.
        if (valor.length() == 0) {
            return;
        }
        StringBuilder agrupado = new StringBuilder(valor);
        // Inserts from the right every three characters. Stopping at i > 0 avoids a leading comma:
        // "123456" gets a comma at 3, giving "123,456", and then i reaches 0 and stops.
        for (int i = agrupado.length() - 3; i > 0; i -= 3) {
            agrupado.insert(i, ',');
        }
        //Se quita mientras cambia el texto para no volver a llamarse a si mismo//
        editText.removeTextChangedListener(this);
        editText.setText(agrupado.toString());
        // setText moves the cursor, so it is put back at the end. For example, "1,234" leaves the
        // selection at 5.
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(this);
    }
}
