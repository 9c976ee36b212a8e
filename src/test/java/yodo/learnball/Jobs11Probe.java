package yodo.learnball;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
public class Jobs11Probe extends AppTest {
	@Test public void probe() {
		android.app.Application a = RuntimeEnvironment.getApplication();
		System.out.println("PROBE " + a.getClass() + " target=" + a.getApplicationInfo().targetSdkVersion + " label=" + a.getApplicationInfo().loadLabel(a.getPackageManager()) + " locale=" + java.util.Locale.getDefault());
	}
}
