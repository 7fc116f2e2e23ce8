package app.util;

import c.a.a.h_2;

/**
 * Dialog button callback for buttons that only close the dialog.
 */
public final class DismissListener implements h_2.j {
    @Override
    public void a(h_2 dialog, c.a.a.b_2 which) {
        dialog.dismiss();
    }
}
