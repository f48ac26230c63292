/*
 * Information screen with a toolbar and a floating button that opens an email composer. The shared
 * SelRamal.selection array is written under "datos" when state is saved and read back in onCreate,
 * so it survives the activity being recreated.
 */
package tra.developers.argentina.transportepublicoargentina;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class informacion extends androidx.appcompat.app.AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back navigation plays the slide-in-left / slide-out-right pair, the reverse of a
        // slide-in-right entry.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle datos) {
        // The shared selection is restored before super.onCreate, so anything the superclass
        // rebuilds already sees it. The host look-up runs only when the activity is recreated.
        if (datos != null) {
            SelRamal.selection = datos.getIntArray("datos");
            TransitFetcher.resolveHost();
        }

        super.onCreate(datos);
        ThemeManager.applyNoActionTheme(this);
        setContentView(R.layout.activity_informacion);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Informacion");

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto data URI limits the chooser to apps that handle
                // mailto. The subject and body are prefilled.
                Intent datos = new Intent(Intent.ACTION_SENDTO);
                datos.setData(Uri.parse("mailto: contact@example.com")); // only email apps should handle this
                datos.putExtra(Intent.EXTRA_SUBJECT, "Contacto ARTRA");
                datos.putExtra(Intent.EXTRA_TEXT, "Escribe aqui tu mensaje...");
                startActivity(Intent.createChooser(datos, "Contactarse"));
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle exportar){
        // The array is stored before the super call, in the same bundle that onCreate later
        // receives as datos.
        exportar.putIntArray("datos",SelRamal.selection);

        super.onSaveInstanceState(exportar);
    }

}
