/*
 * This activity does nothing beyond setting activity_seleccionar_colectivo as its content view
 * when it is created.
 */
package tra.developers.argentina.transportepublicoargentina.fragments_inicio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tra.developers.argentina.transportepublicoargentina.R;

public class seleccionar_colectivo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seleccionar_colectivo);
    }
}
