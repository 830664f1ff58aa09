package TorsaRa.NVVideo.com;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app as the launcher does, runs past the 2 s splash and prints
 * what the login screen shows. Not in the normal test run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		TorsaRaActivity login = Screens.launch().get();
		ViewGroup screen = (ViewGroup) login.findViewById(R.id.layoutlogin);
		for (int i = 0; i < screen.getChildCount(); i++) {
			TextView view = (TextView) screen.getChildAt(i);
			System.out.println(login.getResources().getResourceEntryName(view.getId()) + ": "
					+ (view.getText().length() > 0 ? view.getText() : "(" + view.getHint() + ")")
					+ (view instanceof CheckBox ? ((CheckBox) view).isChecked() ? " [x]" : " [ ]" : ""));
		}
	}
}
