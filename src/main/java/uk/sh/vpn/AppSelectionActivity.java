package uk.sh.vpn;

import B0.d_2;

import C0.i_2;
import C0.p_2;

import H.M0_2;
import H.Q_2;
import H.c0_2;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import e.o_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import y0.l_2;

import z.b_2;

public final class AppSelectionActivity extends o_2 {
	private AppAdapter adapter;
	private final B0.a_2 prefsDelegate;

	public AppSelectionActivity() {
		final class PrefsProvider extends L0.h_2 implements K0.a_2 {
			@Override
			public final SharedPreferences invoke() {
				return AppSelectionActivity.this.getSharedPreferences("vpn_prefs", 0);
			}

			public PrefsProvider() {
				super(0);
			}
		}
		PrefsProvider provider = new PrefsProvider();
		this.prefsDelegate = new d_2(provider);
	}

	private SharedPreferences getPrefs() {
		return (SharedPreferences) ((d_2) this.prefsDelegate).a();
	}

	/**
	 * Puts the top inset into the view's top padding and keeps the other padding. The insets are
	 * returned unchanged.
	 */
	private static final M0_2 onCreate$lambda$0(View v, M0_2 insets) {
		l_2.w(v, "view");
		l_2.w(insets, "insets");
		int top = insets.a.f(135).b;
		v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
		return insets;
	}

	private static final void onCreate$lambda$1(AppSelectionActivity this$0, View it) {
		l_2.w(this$0, "this$0");
		this$0.finish();
	}

	/**
	 * Runs on a background thread. It collects launcher entries, drops this package, removes
	 * duplicates and sorts.
	 */
	private static final void onCreate$lambda$8(final AppSelectionActivity this$0) {
		l_2.w(this$0, "this$0");
		PackageManager pm = this$0.getPackageManager();
		Intent intent = (new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.LAUNCHER");
		l_2.v(intent, "addCategory(...)");
		List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
		l_2.v(resolved, "queryIntentActivities(...)");
		List<AppInfo> apps = new ArrayList<>();

		for (ResolveInfo info : resolved) {
			Object result;
			try {
				String pkg = info.activityInfo.applicationInfo.packageName;
				l_2.v(pkg, "packageName");
				String label = info.loadLabel(pm).toString();
				Drawable icon = info.loadIcon(pm);
				l_2.v(icon, "loadIcon(...)");
				result = new AppInfo(pkg, label, icon);
			} catch (Throwable e) {
				result = new B0.c_2(e);
			}

			// Apps whose details cannot be loaded are skipped.
			if (result instanceof B0.c_2) {
				result = null;
			}

			AppInfo app = (AppInfo) result;
			if (app != null) {
				apps.add(app);
			}
		}

		List<AppInfo> others = new ArrayList<>();
		for (AppInfo app : apps) {
			if (!l_2.j(app.getPackageName(), this$0.getPackageName())) {
				others.add(app);
			}
		}

		Set<String> seenIds = new HashSet<>();
		List<AppInfo> unique = new ArrayList<>();
		// One app can have several launcher activities. Only the first entry for each package is
		// kept.
		for (AppInfo app : others) {
			if (seenIds.add(app.getPackageName())) {
				unique.add(app);
			}
		}

		// Labels are compared in lower case with Locale.ROOT, so the order does not depend on the
		// device language. Arrays.sort is stable, so equal labels keep their query order.
		Comparator comparator = new Comparator() {
			@Override
			public final int compare(Object a, Object b) {
				String left = ((AppInfo) a).getLabel().toLowerCase(Locale.ROOT);
				l_2.v(left, "toLowerCase(...)");
				String right = ((AppInfo) b).getLabel().toLowerCase(Locale.ROOT);
				l_2.v(right, "toLowerCase(...)");
				return left == right ? 0 : ((Comparable) left).compareTo(right);
			}
		};
		List sorted;
		if (unique.size() <= 1) {
			sorted = C0.l_2.z1(unique);
		} else {
			Object[] array = unique.toArray(new Object[0]);
			l_2.w(array, "<this>");
			if (array.length > 1) {
				Arrays.sort(array, comparator);
			}

			sorted = i_2.j1(array);
		}

		// The adapter is updated on the UI thread because it notifies the RecyclerView.
		this$0.runOnUiThread(() -> onCreate$lambda$8$lambda$7(this$0, sorted));
	}

	private static final void onCreate$lambda$8$lambda$7(AppSelectionActivity this$0, List $apps) {
		l_2.w(this$0, "this$0");
		l_2.w($apps, "$apps");
		AppAdapter adapter = this$0.adapter;
		if (adapter == null) {
			l_2.X0("adapter");
			throw null;
		} else {
			adapter.setApps($apps);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b_2.u(this.getWindow(), false);
		this.setContentView(AppResourceIds.layout.activity_app_selection);
		final class WhitelistToggle extends L0.h_2 implements K0.p_2 {
			@Override
			public Object invoke(Object pkg, Object checked) {
				this.invoke((String) pkg, ((Boolean) checked).booleanValue());
				return B0.g_2.a;
			}

			public final void invoke(String pkg, boolean checked) {
				l_2.w(pkg, "pkg");
				// The stored set is read again on every toggle and copied into a new set before
				// editing, because the set returned by getStringSet must not be modified. apply()
				// writes it in the background.
				Set existing = AppSelectionActivity.this.getPrefs().getStringSet("whitelisted_apps", p_2.a);
				if (existing == null) {
					existing = (Set) p_2.a;
				}

				Set updated = (Set) (new LinkedHashSet(existing));
				if (checked) {
					updated.add(pkg);
				} else {
					updated.remove(pkg);
				}

				AppSelectionActivity.this.getPrefs().edit().putStringSet("whitelisted_apps", updated).apply();
			}

			public WhitelistToggle() {
				super(2);
			}
		}
		View root = findViewById(AppResourceIds.id.appSelectionRoot);
		WeakHashMap viewCompatCache = c0_2.a;
		Q_2.u(root, (v, insets) -> onCreate$lambda$0(v, insets));
		Set existing = this.getPrefs().getStringSet("whitelisted_apps", p_2.a);
		if (existing == null) {
			existing = (Set) p_2.a;
		}

		// The adapter edits its own copy. Preferences are written only through onToggle.
		Set whitelisted = (Set) (new LinkedHashSet(existing));
		WhitelistToggle onToggle = new WhitelistToggle();
		AppAdapter ad = new AppAdapter(whitelisted, onToggle);
		this.adapter = ad;
		RecyclerView rv = (RecyclerView)findViewById(AppResourceIds.id.appList);
		rv.setLayoutManager(new LinearLayoutManager(1));
		AppAdapter adapter;
		if (this.adapter == null) {
			l_2.X0("adapter");
			throw null;
		} else {
			adapter = this.adapter;
			rv.setAdapter(adapter);
			rv.i(new androidx.recyclerview.widget.l_2(this));
			((EditText)findViewById(AppResourceIds.id.searchBar)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AppAdapter target = AppSelectionActivity.this.adapter;
					if (target == null) {
						l_2.X0("adapter");
						throw null;
					}
					String query;
					// Null text is treated as an empty query.
					if (s != null) {
						query = s.toString();
						if (query != null) {
							target.filter(query);
							return;
						}
					}

					query = "";
					target.filter(query);
				}

				@Override
				public void afterTextChanged(Editable editable) {
				}
			});
			((ImageButton)findViewById(AppResourceIds.id.closeButton)).setOnClickListener(v -> onCreate$lambda$1(this, v));
			(new Thread(new Runnable() {
				@Override
				public void run() {
					onCreate$lambda$8(AppSelectionActivity.this);
				}
			})).start();
		}
	}
}
