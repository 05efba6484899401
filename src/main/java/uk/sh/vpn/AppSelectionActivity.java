/*
 * Shows launchable apps with a search bar and lets the user toggle each app's package in the
 * string set "whitelisted_apps" kept in the private "vpn_prefs" preferences. onCreate copies that
 * set into the adapter, wires the list, search bar and close button, then starts a background
 * thread running loadApps. loadApps queries launcher activities and drops entries that fail to
 * load, this app's own package and repeated packages. It sorts the rest by lowercased label and
 * posts the list to the UI thread, where showApps passes it to the adapter. Each toggle rewrites
 * the stored set from preferences, not from the adapter's copy.
 */
package uk.sh.vpn;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class AppSelectionActivity extends AppCompatActivity {
	private AppAdapter adapter;
	/**
	 * Preferences are fetched lazily on first getPrefs, because during construction the activity
	 * has no attached context yet.
	 */
	private final Lazy prefsDelegate;

	public AppSelectionActivity() {
		final class PrefsProvider extends Lambda implements Function0 {
			@Override
			public final SharedPreferences invoke() {
				return AppSelectionActivity.this.getSharedPreferences("vpn_prefs", MODE_PRIVATE);
			}

			public PrefsProvider() {
				super(0);
			}
		}
		this.prefsDelegate = LazyKt.lazy(new PrefsProvider());
	}

	private SharedPreferences getPrefs() {
		return (SharedPreferences) this.prefsDelegate.getValue();
	}

	private static final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
		Intrinsics.checkNotNullParameter(v, "view");
		Intrinsics.checkNotNullParameter(insets, "insets");
		// The top inset of the requested type mask becomes the top padding; the other sides keep
		// their padding, and the insets are returned as they came.
		int top = insets.getInsets(135).top;
		v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
		return insets;
	}

	private static final void onCloseClick(AppSelectionActivity activity, View it) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		activity.finish();
	}

	/**
	 * Runs on the worker thread started in onCreate, so the package queries and icon loading stay
	 * off the UI thread.
	 */
	private static final void loadApps(final AppSelectionActivity activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		PackageManager pm = activity.getPackageManager();
		Intent intent = (new Intent("android.intent.action.MAIN")).addCategory("android.intent.category.LAUNCHER");
		Intrinsics.checkNotNullExpressionValue(intent, "addCategory(...)");
		List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
		Intrinsics.checkNotNullExpressionValue(resolved, "queryIntentActivities(...)");
		List<AppInfo> apps = new ArrayList<>();

		for (ResolveInfo info : resolved) {
			Object result;
			// Each app is loaded on its own, so one failing label or icon load costs only that
			// entry.
			try {
				String pkg = info.activityInfo.applicationInfo.packageName;
				Intrinsics.checkNotNullExpressionValue(pkg, "packageName");
				String label = info.loadLabel(pm).toString();
				Drawable icon = info.loadIcon(pm);
				Intrinsics.checkNotNullExpressionValue(icon, "loadIcon(...)");
				result = new AppInfo(pkg, label, icon);
			} catch (Throwable e) {
				result = new Result.Failure(e);
			}

			// Apps whose details cannot be loaded are skipped.
			if (result instanceof Result.Failure) {
				result = null;
			}

			AppInfo app = (AppInfo) result;
			if (app != null) {
				apps.add(app);
			}
		}

		List<AppInfo> others = new ArrayList<>();
		for (AppInfo app : apps) {
			// This app is left out of its own list.
			if (!Intrinsics.areEqual(app.getPackageName(), activity.getPackageName())) {
				others.add(app);
			}
		}

		Set<String> seenIds = new HashSet<>();
		List<AppInfo> unique = new ArrayList<>();
		for (AppInfo app : others) {
			// add returns false for a package already seen, so an app with two launcher activities
			// is listed once, as its first entry.
			if (seenIds.add(app.getPackageName())) {
				unique.add(app);
			}
		}

		Comparator comparator = new Comparator() {
			@Override
			public final int compare(Object a, Object b) {
				// Labels are lowercased with Locale.ROOT, so ordering does not depend on the
				// device language: "calendar" sorts before "Maps".
				String left = ((AppInfo) a).getLabel().toLowerCase(Locale.ROOT);
				Intrinsics.checkNotNullExpressionValue(left, "toLowerCase(...)");
				String right = ((AppInfo) b).getLabel().toLowerCase(Locale.ROOT);
				Intrinsics.checkNotNullExpressionValue(right, "toLowerCase(...)");
				return left == right ? 0 : left.compareTo(right);
			}
		};
		List sorted;
		// Lists of zero or one entry are copied without sorting.
		if (unique.size() <= 1) {
			sorted = CollectionsKt.toList(unique);
		} else {
			Object[] array = unique.toArray(new Object[0]);
			Intrinsics.checkNotNullParameter(array, "<this>");
			if (array.length > 1) {
				Arrays.sort(array, comparator);
			}

			sorted = ArraysKt.asList(array);
		}

		// The adapter must be changed on the UI thread, so the result is posted there.
		activity.runOnUiThread(() -> showApps(activity, sorted));
	}

	private static final void showApps(AppSelectionActivity activity, List apps) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(apps, "apps");
		AppAdapter adapter = activity.adapter;
		// The adapter is assigned in onCreate before the loading thread starts, so this branch is
		// reached only if that order changes.
		if (adapter == null) {
			Intrinsics.throwUninitializedPropertyAccessException("adapter");
			throw null;
		} else {
			adapter.setApps(apps);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content draws behind the system bars; the insets listener on the root then pads its top.
		WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
		this.setContentView(AppResourceIds.layout.activity_app_selection);
		final class WhitelistToggle extends Lambda implements Function2 {
			@Override
			public Object invoke(Object pkg, Object checked) {
				this.invoke((String) pkg, ((Boolean) checked).booleanValue());
				return Unit.INSTANCE;
			}

			public final void invoke(String pkg, boolean checked) {
				Intrinsics.checkNotNullParameter(pkg, "pkg");
				// A missing stored set is treated as empty.
				Set existing = AppSelectionActivity.this.getPrefs().getStringSet("whitelisted_apps", SetsKt.emptySet());
				if (existing == null) {
					existing = SetsKt.emptySet();
				}

				// The stored set is copied before editing, since a set returned by getStringSet
				// must not be changed in place.
				Set updated = new LinkedHashSet(existing);
				if (checked) {
					updated.add(pkg);
				} else {
					updated.remove(pkg);
				}

				// apply writes in the background; each toggle reads, updates and writes back the
				// whole set.
				AppSelectionActivity.this.getPrefs().edit().putStringSet("whitelisted_apps", updated).apply();
			}

			public WhitelistToggle() {
				super(2);
			}
		}
		View root = findViewById(AppResourceIds.id.appSelectionRoot);
		ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> onApplyWindowInsets(v, insets));
		Set existing = this.getPrefs().getStringSet("whitelisted_apps", SetsKt.emptySet());
		if (existing == null) {
			existing = SetsKt.emptySet();
		}

		// The adapter gets its own mutable copy; the stored set is updated separately by
		// WhitelistToggle.
		Set whitelisted = new LinkedHashSet(existing);
		WhitelistToggle onToggle = new WhitelistToggle();
		this.adapter = new AppAdapter(whitelisted, onToggle);
		RecyclerView rv = findViewById(AppResourceIds.id.appList);
		rv.setLayoutManager(new LinearLayoutManager(this));
		AppAdapter adapter;
		if (this.adapter == null) {
			Intrinsics.throwUninitializedPropertyAccessException("adapter");
			throw null;
		} else {
			adapter = this.adapter;
			rv.setAdapter(adapter);
			rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
			((EditText)findViewById(AppResourceIds.id.searchBar)).addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				// Every keystroke re-filters the list; null text is treated as an empty query,
				// which shows all apps.
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					AppAdapter target = AppSelectionActivity.this.adapter;
					if (target == null) {
						Intrinsics.throwUninitializedPropertyAccessException("adapter");
						throw null;
					}
					String query;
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
			((ImageButton)findViewById(AppResourceIds.id.closeButton)).setOnClickListener(v -> onCloseClick(this, v));
			(new Thread(new Runnable() {
				@Override
				public void run() {
					loadApps(AppSelectionActivity.this);
				}
			})).start();
		}
	}
}
