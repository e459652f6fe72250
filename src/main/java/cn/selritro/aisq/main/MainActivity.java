package cn.selritro.aisq.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lorrazo.sq_events.SqEventsHomeFragment;

import cn.selritro.wygl.R;

/**
 * The main screen: the community events list, and the home ads loaded in the background.
 */
public class MainActivity extends FragmentActivity {
	AdBannerLoader adBannerLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_content, new SqEventsHomeFragment()).commit();
		}
		adBannerLoader = new AdBannerLoader(this);
		adBannerLoader.loadAdList();
	}

	/** Back on the main screen: the events list reloads if the user or the community changed. */
	@Override
	protected void onResume() {
		super.onResume();
		((SqEventsHomeFragment) getSupportFragmentManager().findFragmentById(R.id.main_content)).refreshData();
	}
}
