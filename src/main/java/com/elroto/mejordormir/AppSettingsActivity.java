/*
 * Settings screen that loads saved preferences into its spinners, cycle-length field, alarm rows
 * and ringtone buttons, then writes each change straight back to the default SharedPreferences.
 * onCreate reads every key first and fills the views. Only after that does it create the shared
 * editor miEditor and attach the listeners, which all write through it with apply(). Ringtone
 * buttons open the system picker with request codes 5, 6 and 7, which onActivityResult maps back
 * to the dormir, despertar or powernap key. The cancel buttons confirm in a dialog and then call
 * cancel_alarm_configurada, which clears the stored flag, cancels the AlarmManager entry, stops
 * the ringtone service and removes the notification.
 */
package com.elroto.mejordormir;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class AppSettingsActivity extends Activity {
    /**
     * Position chosen in the cycles spinner, stored under the same key and restored with
     * setSelection on the next start; defaults to 0.
     */
    int index_ciclos_a_mostrar;
    /**
     * Text of the chosen cycles spinner item, saved under "ciclos_a_mostrar" next to its index;
     * written here but never read in this class.
     */
    String ciclos_a_mostrar;

    /**
     * Cycle length as typed in the field; falls back to 90 when nothing is stored.
     */
    int duracion_ciclo;
    /**
     * Snapshot of duracion_ciclo taken at startup; the text watcher stores it back when the field
     * is emptied, so an empty field never saves 0 or reaches parseInt.
     */
    int duracion_ciclo_default;

    /**
     * Read once in onCreate; they decide whether each alarm row and its cancel button are shown,
     * and gate the confirm buttons of the cancel dialogs.
     */
    boolean is_alarma_despertar_set;
    boolean is_alarma_dormir_set;

    /**
     * Text shown for each alarm: its formatted time when set, otherwise the as_label_3_switch_off
     * string.
     */
    String text_ultima_alarma_configurada_despertar;
    String text_ultima_alarma_configurada_dormir;

    /**
     * Label and position of the time-format spinner; position 1 is the one that stores
     * sistema_horario_24 as true.
     */
    String sistema_horario_a_mostrar;
    int index_sistema_horario_a_mostrar;

    Spinner spinner_ciclos_a_mostrar;
    Spinner spinner_sistema_horario_a_mostrar;
    TextView textview_duracion_ciclo;
    TextView textView_ringtone_dormir;
    TextView textView_ringtone_despertar;
    TextView textView_ringtone_powernap;

    Button button_set_ringtong_dormir;
    Button button_set_ringtong_despertar;
    Button button_set_ringtong_powernap;

    TextView textview_ultima_alarma_despertar;
    TextView textview_ultima_alarma_dormir;

    TableRow row_despertar;
    TableRow row_dormir;
    Button   button_cancela_alarma_despertar;
    Button   button_cancela_alarma_dormir;


    /**
     * Default preferences file of the app; miEditor writes into it and is recreated by the cancel
     * paths.
     */
    SharedPreferences valores_persistentes;
    SharedPreferences.Editor miEditor;

    /**
     * Notification ids loaded in onCreate, default 0, and passed to NotificationManager.cancel
     * when the matching alarm is cancelled.
     */
    int NOTIFICATION_ID_despertar=0;
    int NOTIFICATION_ID_dormir=0;

    /**
     * System default alarm sound URI as a string: the fallback for each ringtone key, and the
     * value that makes a button show as_label_8 instead of the tone title.
     */
    String DEFAULT_RINGTONE_URI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString();

    /**
     * Tag of the picker last opened ("dormir", "despetar" or "powernap"), read only when the
     * picker returns without RESULT_OK.
     */
    String tipo_alarma_sonido = null;
    /**
     * Current ringtone URI strings per alarm type; each picker opens with its own URI as the
     * preselected tone.
     */
    String Selected_Ringtone_URI_dormir = null;
    String Selected_Ringtone_URI_despertar = null;
    String Selected_Ringtone_URI_powernap = null;



    /**
     * Reads every saved setting before touching the views, so setSelection and setText show stored
     * values; the editor and listeners come last, after the views are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lightbox_app_settings);

        EMDebug.log("_-_-_-_-_ AppSettingsActivity onCreate() - - - - - - - - - - - - - - - -");

        spinner_ciclos_a_mostrar = (Spinner) findViewById(R.id.spinner_ciclos_a_mostrar);
        spinner_sistema_horario_a_mostrar = (Spinner) findViewById(R.id.spinner_sistema_horario);
        textview_duracion_ciclo = (TextView) findViewById(R.id.textview_duracion_ciclo);

        textView_ringtone_dormir = (TextView) findViewById(R.id.textView_ringtone_dormir);
        textView_ringtone_despertar = (TextView) findViewById(R.id.textView_ringtone_despertar);
        textView_ringtone_powernap = (TextView) findViewById(R.id.textView_ringtone_powernap);

        button_set_ringtong_dormir = (Button) findViewById(R.id.button_set_ringtong_dormir);
        button_set_ringtong_despertar = (Button) findViewById(R.id.button_set_ringtong_despertar);
        button_set_ringtong_powernap = (Button) findViewById(R.id.button_set_ringtong_powernap);

        textview_ultima_alarma_despertar = (TextView) findViewById(R.id.textview_ultima_alarma_despertar);
        textview_ultima_alarma_dormir = (TextView) findViewById(R.id.textview_ultima_alarma_dormir);
        row_despertar = (TableRow) findViewById(R.id.row_despertar);
        row_dormir = (TableRow) findViewById(R.id.row_dormir);
        button_cancela_alarma_despertar = (Button) findViewById(R.id.button_cancela_alarma_despertar);
        button_cancela_alarma_dormir = (Button) findViewById(R.id.button_cancela_alarma_dormir);

        // All keys below come from the default preferences file; each getter's second argument is
        // the value used when the key is missing, such as 90 for duracion_ciclo.
        valores_persistentes = PreferenceManager.getDefaultSharedPreferences(this);

        index_ciclos_a_mostrar = valores_persistentes.getInt("index_ciclos_a_mostrar",0);
        duracion_ciclo = valores_persistentes.getInt("duracion_ciclo",90);
        duracion_ciclo_default = duracion_ciclo;
        is_alarma_despertar_set = valores_persistentes.getBoolean("is_alarma_despertar_set",false);
        is_alarma_dormir_set = valores_persistentes.getBoolean("is_alarma_dormir_set",false);
        index_sistema_horario_a_mostrar = valores_persistentes.getInt("index_sistema_horario_a_mostrar",0);


        NOTIFICATION_ID_despertar = valores_persistentes.getInt("NOTIFICATION_ID_despertar",0);
        NOTIFICATION_ID_dormir = valores_persistentes.getInt("NOTIFICATION_ID_dormir",0);

        // Missing ringtone keys resolve to DEFAULT_RINGTONE_URI, so the three URI fields start as
        // a stored or default string before Uri.parse and getRingtone use them.
        Selected_Ringtone_URI_despertar = valores_persistentes.getString("conf_ringtone_despertar", DEFAULT_RINGTONE_URI);
        Selected_Ringtone_URI_dormir = valores_persistentes.getString("conf_ringtone_dormir", DEFAULT_RINGTONE_URI);
        Selected_Ringtone_URI_powernap = valores_persistentes.getString("conf_ringtone_powernap", DEFAULT_RINGTONE_URI);

        EMDebug.log("AppSettingsActivity onCreate index_ciclos_a_mostrar "+index_ciclos_a_mostrar);
        EMDebug.log("AppSettingsActivity onCreate duracion_ciclo "+duracion_ciclo);
        EMDebug.log("AppSettingsActivity onCreate is_alarma_despertar_set "+is_alarma_despertar_set);
        EMDebug.log("AppSettingsActivity onCreate duracion_ciclo_default "+duracion_ciclo_default);
        EMDebug.log("AppSettingsActivity onCreate is_alarma_despertar_set "+is_alarma_despertar_set);
        EMDebug.log("AppSettingsActivity onCreate index_sistema_horario_a_mostrar "+index_sistema_horario_a_mostrar);


        EMDebug.log("AppSettingsActivity onCreate NOTIFICATION_ID_despertar "+NOTIFICATION_ID_despertar);
        EMDebug.log("AppSettingsActivity onCreate NOTIFICATION_ID_dormir "+NOTIFICATION_ID_dormir);
        EMDebug.log("AppSettingsActivity onCreate Selected_Ringtone_URI_despertar "+Selected_Ringtone_URI_despertar);
        EMDebug.log("AppSettingsActivity onCreate Selected_Ringtone_URI_dormir "+Selected_Ringtone_URI_dormir);
        EMDebug.log("AppSettingsActivity onCreate Selected_Ringtone_URI_powernap "+Selected_Ringtone_URI_powernap);

        // Restores the saved spinner positions and the cycle length before any listener is
        // attached, so filling the field here does not trigger a save.
        spinner_ciclos_a_mostrar.setSelection(index_ciclos_a_mostrar);
        spinner_sistema_horario_a_mostrar.setSelection(index_sistema_horario_a_mostrar);
        textview_duracion_ciclo.setText("" + duracion_ciclo);

        // Alarmas configuradas: su hora mientras esten puestas; si no, "desactivada" sin su fila ni
        // su boton de cancelar.
        MetodosComunes mMetodosComunes = new MetodosComunes(this);
        // Written by the time-format spinner below (true when position 1 is picked) and used here
        // to format both saved alarm times.
        boolean sistema_horario_24 = valores_persistentes.getBoolean("sistema_horario_24", false);
        text_ultima_alarma_configurada_despertar = getResources().getString(R.string.as_label_3_switch_off);
        text_ultima_alarma_configurada_dormir = getResources().getString(R.string.as_label_3_switch_off);
        if (is_alarma_despertar_set) {
            // The stored time string is passed through MetodosComunes.set_formato_sistema_horario
            // with the 24-hour flag; an empty string is passed if the key is missing.
            text_ultima_alarma_configurada_despertar = mMetodosComunes.set_formato_sistema_horario(valores_persistentes.getString("alarma_despertar_hora_configurada", ""), sistema_horario_24);
        } else {
            // With no alarm set, its cancel button and row are hidden and the label keeps the off
            // text.
            button_cancela_alarma_despertar.setVisibility(View.GONE);
            row_despertar.setVisibility(View.GONE);
        }
        if (is_alarma_dormir_set) {
            text_ultima_alarma_configurada_dormir = mMetodosComunes.set_formato_sistema_horario(valores_persistentes.getString("alarma_dormir_hora_configurada", ""), sistema_horario_24);
        } else {
            button_cancela_alarma_dormir.setVisibility(View.GONE);
            row_dormir.setVisibility(View.GONE);
        }
        textview_ultima_alarma_despertar.setText(text_ultima_alarma_configurada_despertar);
        textview_ultima_alarma_dormir.setText(text_ultima_alarma_configurada_dormir);




        // Each saved URI is resolved to a Ringtone only to read its title for the button labels.
        Ringtone ringtone_dormir         = RingtoneManager.getRingtone(this,Uri.parse(Selected_Ringtone_URI_dormir));
        Ringtone ringtone_despertar      = RingtoneManager.getRingtone(this,Uri.parse(Selected_Ringtone_URI_despertar));
        Ringtone ringtone_powernap       = RingtoneManager.getRingtone(this,Uri.parse(Selected_Ringtone_URI_powernap));

        EMDebug.log("AppSettingsActivity onCreate ringtone_dormir "+ringtone_dormir);
        EMDebug.log("AppSettingsActivity onCreate ringtone_despertar "+ringtone_despertar);
        EMDebug.log("AppSettingsActivity onCreate ringtone_powernap "+ringtone_powernap);


        EMDebug.log("AppSettingsActivity onCreate ringtone_dormir.getTitle(this) "+ringtone_dormir.getTitle(this));
        EMDebug.log("AppSettingsActivity onCreate ringtone_despertar.getTitle(this) "+ringtone_despertar.getTitle(this));
        EMDebug.log("AppSettingsActivity onCreate ringtone_powernap.getTitle(this) "+ringtone_powernap.getTitle(this));
        String text_ringtone_dormir = ringtone_dormir.getTitle(this);
        String text_ringtone_despertar = ringtone_despertar.getTitle(this);
        String text_ringtone_powernap = ringtone_powernap.getTitle(this);

        // A URI equal to the system default alarm URI is labelled with as_label_8 rather than the
        // title returned by getTitle.
        if (Selected_Ringtone_URI_dormir.equals(DEFAULT_RINGTONE_URI)) text_ringtone_dormir = this.getResources().getString(R.string.as_label_8);
        if (Selected_Ringtone_URI_despertar.equals(DEFAULT_RINGTONE_URI)) text_ringtone_despertar = this.getResources().getString(R.string.as_label_8);
        if (Selected_Ringtone_URI_powernap.equals(DEFAULT_RINGTONE_URI)) text_ringtone_powernap = this.getResources().getString(R.string.as_label_8);

        button_set_ringtong_dormir.setText(text_ringtone_dormir);
        button_set_ringtong_despertar.setText(text_ringtone_despertar);
        button_set_ringtong_powernap.setText(text_ringtone_powernap);


        // One editor is shared by the listeners and by onActivityResult; each of them calls
        // apply() itself, so every change is saved as soon as it happens.
        miEditor = valores_persistentes.edit();

        spinner_ciclos_a_mostrar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves both the position, used to restore the spinner, and the item text; picking
                // position 2, for example, stores index 2 plus that row's label.
                index_ciclos_a_mostrar = i;
                miEditor.putInt("index_ciclos_a_mostrar",index_ciclos_a_mostrar);

                ciclos_a_mostrar = adapterView.getItemAtPosition(i).toString();
                miEditor.putString("ciclos_a_mostrar",ciclos_a_mostrar);
                miEditor.apply();
        }



            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        textview_duracion_ciclo.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // An empty field stores the startup value duracion_ciclo_default and leaves
                // duracion_ciclo unchanged; any other text is parsed and becomes the new length,
                // so typing "75" stores 75.
                if (textview_duracion_ciclo.getText().toString().length() >0){
                    duracion_ciclo = Integer.parseInt(textview_duracion_ciclo.getText().toString());
                    miEditor.putInt("duracion_ciclo",duracion_ciclo);
                } else {
                    miEditor.putInt("duracion_ciclo",duracion_ciclo_default);
                }
                miEditor.apply();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });


        spinner_sistema_horario_a_mostrar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                index_sistema_horario_a_mostrar = i;
                miEditor.putInt("index_sistema_horario_a_mostrar",index_sistema_horario_a_mostrar);

                sistema_horario_a_mostrar = adapterView.getItemAtPosition(i).toString();

                // Only position 1 turns the 24-hour flag on; position 0 or any other stores false.
                // onCreate reads this flag to format alarm times.
                if (index_sistema_horario_a_mostrar==1){
                    miEditor.putBoolean("sistema_horario_24",true);
                } else {
                    miEditor.putBoolean("sistema_horario_24",false);

                }


                miEditor.apply();
            }



            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        EMDebug.log("AppSettingsActivity onCreate title ringtone_anterior "+RingtoneManager.getRingtone(this,Uri.parse(Selected_Ringtone_URI_despertar)).getTitle(this));


        // Each ringtone button opens the system picker with silent hidden, default shown and the
        // current tone preselected, and it sets tipo_alarma_sonido before launching. The request
        // code, 5 here, tells onActivityResult which key to update.
        button_set_ringtong_dormir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EMDebug.log("Selected_Ringtone_URI_dormir "+Selected_Ringtone_URI_dormir);
                EMDebug.log("Uri.parse(Selected_Ringtone_URI_dormir) "+ Uri.parse(Selected_Ringtone_URI_dormir).toString());
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                tipo_alarma_sonido = "dormir";
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.as_confirmation_ringtone_selection));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT , false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(Selected_Ringtone_URI_dormir));
                startActivityForResult(intent, 5);
            }
        });


        // Same picker as dormir, but tagged "despetar" and launched with request code 6 for the
        // despertar key.
        button_set_ringtong_despertar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EMDebug.log("Selected_Ringtone_URI_despertar "+Selected_Ringtone_URI_despertar);
                EMDebug.log("Uri.parse(Selected_Ringtone_URI_despertar) "+ Uri.parse(Selected_Ringtone_URI_despertar).toString());
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                tipo_alarma_sonido = "despetar";
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.as_confirmation_ringtone_selection));
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT , false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(Selected_Ringtone_URI_despertar));
                startActivityForResult(intent, 6);
            }
        });

        // Picker for the powernap tone, tagged "powernap".
        button_set_ringtong_powernap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EMDebug.log("Selected_Ringtone_URI_powernap "+Selected_Ringtone_URI_powernap);
                EMDebug.log("Uri.parse(Selected_Ringtone_URI_powernap) "+ Uri.parse(Selected_Ringtone_URI_powernap).toString());
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                tipo_alarma_sonido = "powernap";
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.as_confirmation_ringtone_selection) );
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT , false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(Selected_Ringtone_URI_powernap));
                // Request code 7 marks a powernap pick in onActivityResult.
                startActivityForResult(intent, 7);
            }
        });

    }


    /**
     * On OK with a picked URI, the request code selects which field, key and button to update; the
     * change is then saved and the tone title shown in a toast. An OK result with no URI changes
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            if (resultCode == Activity.RESULT_OK) {
                Uri pickedUri           = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

                if (pickedUri != null) {
                    // The title is read once and reused for both the button text and the toast.
                    String title_ringtone_seleccionado = RingtoneManager.getRingtone(this, pickedUri).getTitle(this);
                    // The three checks are separate ifs, but codes 5, 6 and 7 differ, so at most
                    // one branch runs; any other code only reaches the apply and the toast.
                    if (requestCode == 5) {
                        Selected_Ringtone_URI_dormir = pickedUri.toString();
                        miEditor.putString("conf_ringtone_dormir", pickedUri.toString());
                        button_set_ringtong_dormir.setText(title_ringtone_seleccionado);

                    } if (requestCode == 6){
                        Selected_Ringtone_URI_despertar = pickedUri.toString();
                        miEditor.putString("conf_ringtone_despertar", pickedUri.toString());
                        button_set_ringtong_despertar.setText(title_ringtone_seleccionado);

                    } if (requestCode == 7){
                        Selected_Ringtone_URI_powernap = pickedUri.toString();
                        miEditor.putString("conf_ringtone_powernap", pickedUri.toString());
                        button_set_ringtong_powernap.setText(title_ringtone_seleccionado);

                    }

                    miEditor.apply();

                    Toast toast = Toast.makeText(this, title_ringtone_seleccionado, Toast.LENGTH_SHORT);
                    toast.show();

                }
            } else {
                // A picker closed without OK writes back the tone already chosen for the type whose
                // picker was open ("despetar", "powernap" or "dormir"), so that choice is kept. The
                // tag is null if the screen was recreated meanwhile; that case takes the dormir branch.
                if ("despetar".equals(tipo_alarma_sonido)) {
                    miEditor.putString("conf_ringtone_despertar", Selected_Ringtone_URI_despertar);
                } else if ("powernap".equals(tipo_alarma_sonido)) {
                    miEditor.putString("conf_ringtone_powernap", Selected_Ringtone_URI_powernap);
                } else {
                    miEditor.putString("conf_ringtone_dormir", Selected_Ringtone_URI_dormir);
                }
                miEditor.apply();
            }

    }




    /**
     * Asks for confirmation before cancelling the despertar alarm. The positive button acts only
     * when is_alarma_despertar_set was true, and then shows the off text and hides the row and the
     * cancel button; its View parameter is not read.
     */
    public void button_cancela_alarma_despertar_Click (View v){
        EMDebug.log("_-_-_-_-_  Dentro de button_cancela_alarma_despertar_Click en class AppSettingsActivity");
        // Fresh editor for this action; cancel_alarm_configurada replaces it again before writing.
        miEditor = valores_persistentes.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.as_confirmation_titulo));
        builder.setMessage(getResources().getString(R.string.as_confirmation_mensaje_despertar));

        builder.setPositiveButton(getResources().getString(R.string.as_confirmation_texto_positivo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (is_alarma_despertar_set) {
                    cancel_alarm_configurada("alarma_despertar");
                    textview_ultima_alarma_despertar.setText(getResources().getString(R.string.as_label_3_switch_off));
                    button_cancela_alarma_despertar.setVisibility(View.GONE);
                    row_despertar.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.as_confirmation_texto_negativo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }




    /**
     * Same confirmation flow as the despertar button, gated on is_alarma_dormir_set and cancelling
     * "alarma_dormir".
     */
    public void button_cancela_alarma_dormir_Click (View v){
        EMDebug.log("_-_-_-_-_  Dentro de button_cancela_alarma_dormir_Click en class AppSettingsActivity");
        miEditor = valores_persistentes.edit();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.as_confirmation_titulo));
        builder.setMessage(getResources().getString(R.string.as_confirmation_mensaje_dormir));

        builder.setPositiveButton(getResources().getString(R.string.as_confirmation_texto_positivo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (is_alarma_dormir_set) {
                    cancel_alarm_configurada("alarma_dormir");
                    textview_ultima_alarma_dormir.setText(getResources().getString(R.string.as_label_3_switch_off));
                    button_cancela_alarma_dormir.setVisibility(View.GONE);
                    row_dormir.setVisibility(View.GONE);
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.as_confirmation_texto_negativo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }


    /**
     * Starts HomeActivity with a plain intent; this activity is not finished here.
     */
    public void cerrar_settings (View v){
        Intent homePage = new Intent(this, HomeActivity.class);
        startActivity(homePage);
    }




    /**
     * Cancels one alarm by name, "alarma_despertar" or "alarma_dormir"; any other name changes no
     * flag and uses request code 0. It clears the stored flag, rebuilds the PendingIntent, stops
     * that alarm's ringtone service, cancels the PendingIntent and the AlarmManager entry, then
     * removes the notification.
     */
    public void cancel_alarm_configurada (String alarma_a_cancelar){
        EMDebug.log("_-_-_-_-_  Dentro de cancel_alarm_configurada en class AppSettingsActivity");
        int alarm_a_cancelar_id = 0;
        miEditor = valores_persistentes.edit();

        if(alarma_a_cancelar.equals("alarma_despertar")){
            miEditor.putBoolean("is_alarma_despertar_set",false);
            // The request code saved when the alarm was set is needed because a rebuilt
            // PendingIntent matches the scheduled one only when code and intent are equal; a
            // missing key gives 0.
            alarm_a_cancelar_id = valores_persistentes.getInt("last_requestCode_despertar", 0);

        } else if (alarma_a_cancelar.equals("alarma_dormir")){
            miEditor.putBoolean("is_alarma_dormir_set",false);
            alarm_a_cancelar_id = valores_persistentes.getInt("last_requestCode_dormir", 0);
        }
        // apply() writes the flag in the background; the cancellation below does not wait for it.
        miEditor.apply();

        Intent myIntent = new Intent(this , AlarmReceiver.class);

        // Rebuilds the broadcast PendingIntent for AlarmReceiver with the stored code, so
        // AlarmManager.cancel finds the alarm registered with the same code and intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( this, alarm_a_cancelar_id, myIntent,PendingIntent.FLAG_UPDATE_CURRENT );

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Stops the ringtone service class that belongs to the alarm being cancelled.
        if (alarma_a_cancelar.equals("alarma_despertar")){
           stopService(new Intent(AppSettingsActivity.this, RingtonePlayingService_despertar.class));
            EMDebug.log(" r_despertar Apagado "+"r_despertar.stop();");
        } else if (alarma_a_cancelar.equals("alarma_dormir")) {
            stopService(new Intent(AppSettingsActivity.this, RingtonePlayingService_dormir.class));
            EMDebug.log(" r_dormir Apagado " + "r_dormir.stop();");
        }
        pendingIntent.cancel();

        alarmManager.cancel(pendingIntent);
        stopService(myIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(AppSettingsActivity.this.NOTIFICATION_SERVICE);

        // Removes the alarm's notification using the id loaded in onCreate.
        if (alarma_a_cancelar.equals("alarma_despertar")){
            mNotificationManager.cancel(NOTIFICATION_ID_despertar);
            EMDebug.log("Cancelando NOTIFICATION_ID_despertar"+ NOTIFICATION_ID_despertar);
        } else if (alarma_a_cancelar.equals("alarma_dormir")) {
            mNotificationManager.cancel(NOTIFICATION_ID_dormir);
            EMDebug.log("Cancelando NOTIFICATION_ID_dormir"+ NOTIFICATION_ID_dormir);
        }

        EMDebug.log("_-_-_-_-_  Cancelando la alarma  "+alarm_a_cancelar_id);
    }

}
