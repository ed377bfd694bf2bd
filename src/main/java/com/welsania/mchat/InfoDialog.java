/*
 * A non-cancelable info dialog with the app name as its title, the launcher icon and a message,
 * plus a checkbox to stop it being shown again. Pressing OK dismisses it, and if the box is ticked
 * it stores true under "stopInfoDialog" in the default shared preferences.
 */
package com.welsania.mchat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

public class InfoDialog extends AlertDialog {
  private Context context;

  public InfoDialog(Context context) {
    super(context);
    this.context = context;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    setInverseBackgroundForced(true);
    setTitle(context.getString(R.string.app_name));
    setIcon(R.mipmap.ic_launcher);
    // Back and outside touches do not close it, so OK is the only way out.
    setCancelable(false);

    View view = getLayoutInflater().inflate(R.layout.dlg_info, null);
    TextView tv = view.findViewById(R.id.text);
    tv.setText(context.getString(R.string.test_title));
    final CheckBox cb = view.findViewById(R.id.stop_show_more);
    // The view and button are set before super.onCreate, which builds the dialog's content from
    // them.
    super.setView(view);
    super.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok),
        new DialogInterface.OnClickListener () {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // An unticked box leaves the stored preference unchanged; apply writes in the background.
        if (cb.isChecked ())
          PreferenceManager.getDefaultSharedPreferences(context).edit
            ().putBoolean("stopInfoDialog", true).apply();
        dismiss();
      }
    });
    super.onCreate(savedInstanceState);
  }
}
