/*
 * Feeds a RecyclerView with app rows, each with an icon, a label and a switch showing whether the
 * app's package name is in the excluded set. setApps replaces the full list and filter narrows it
 * by label; both go through applyFilter, which rebuilds the shown list and refreshes every row.
 * The excluded set is the caller's own object and is changed in place by onAppSwitchChanged. That
 * method then hands the package name and new state to onToggle and rebuilds the list with the last
 * query. A click anywhere on a row toggles that row's switch.
 */
package uk.sh.vpn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppAdapter extends RecyclerView.Adapter {
	private final Function2 onToggle;
	private List<AppInfo> all;
	private List<AppInfo> shown;
	/**
	 * Kept so a switch change can rebuild the list under the same search text.
	 */
	private String currentQuery;
	private final Set<String> excluded;

	/**
	 * The excluded set is stored as given, so the caller sees every add and remove made here.
	 */
	public AppAdapter(Set<String> excluded, Function2 onToggle) {
		super();
		Intrinsics.checkNotNullParameter(excluded, "excluded");
		Intrinsics.checkNotNullParameter(onToggle, "onToggle");
		this.excluded = excluded;
		this.onToggle = onToggle;
		this.all = CollectionsKt.emptyList();
		this.shown = this.all;
		this.currentQuery = "";
	}

	public final void setApps(List<AppInfo> apps) {
		Intrinsics.checkNotNullParameter(apps, "apps");
		this.all = apps;
		// New app data always resets the query to empty, so the whole list shows.
		applyFilter("");
	}

	public final void filter(String query) {
		Intrinsics.checkNotNullParameter(query, "query");
		applyFilter(query);
	}

	// Excluded apps are listed after the others and are not narrowed by the query.
	private final void applyFilter(String query) {
		this.currentQuery = query;
		List<AppInfo> enabled = new ArrayList<>();
		List<AppInfo> others = new ArrayList<>();

		for (AppInfo app : this.all) {
			if (this.excluded.contains(app.getPackageName())) {
				enabled.add(app);
			} else {
				others.add(app);
			}
		}

		// A blank query, empty or only whitespace, keeps all non-excluded apps; otherwise the
		// match is a case-insensitive substring test on the label, so "MAP" matches "Maps".
		if (!StringsKt.isBlank(query)) {
			List<AppInfo> matches = new ArrayList<>();
			for (AppInfo app : others) {
				if (StringsKt.contains(app.getLabel(), query, true)) {
					matches.add(app);
				}
			}

			others = matches;
		}

		// With all = [A, B, C] and only B excluded, the query "a" gives matches among A and C,
		// followed by B.
		this.shown = CollectionsKt.plus(others, enabled);
		this.notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Intrinsics.checkNotNullParameter(parent, "parent");
		View view = LayoutInflater.from(parent.getContext()).inflate(AppResourceIds.layout.item_app, parent, false);
		Intrinsics.checkNotNull(view);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		onBindViewHolder((ViewHolder) holder, position);
	}

	public void onBindViewHolder(ViewHolder holder, int position) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		AppInfo app = this.shown.get(position);
		holder.getIcon().setImageDrawable(app.getIcon());
		holder.getName().setText(app.getLabel());
		// The old listener is removed first so that setChecked on a recycled row does not report a
		// change for the app it showed before.
		holder.getSwitch_().setOnCheckedChangeListener(null);
		holder.getSwitch_().setChecked(this.excluded.contains(app.getPackageName()));
		holder.getSwitch_().setOnCheckedChangeListener(new CheckedChangeRouter(this, 0, app));
		holder.itemView.setOnClickListener(v -> onRowClick(holder, v));
	}

	/**
	 * Changes the shared set first, so onToggle and the rebuilt list both see the new state.
	 */
	public static final void onAppSwitchChanged(AppAdapter adapter, AppInfo app, CompoundButton button, boolean checked) {
		Intrinsics.checkNotNullParameter(adapter, "adapter");
		Intrinsics.checkNotNullParameter(app, "app");
		Intrinsics.checkNotNullParameter(button, "<anonymous parameter 0>");
		if (checked) {
			adapter.excluded.add(app.getPackageName());
		} else {
			adapter.excluded.remove(app.getPackageName());
		}

		adapter.onToggle.invoke(app.getPackageName(), checked);
		// Rebuilding moves a newly checked app into the trailing excluded group, and an unchecked
		// one back into the filtered part.
		adapter.applyFilter(adapter.currentQuery);
	}

	private static final void onRowClick(ViewHolder holder, View it) {
		Intrinsics.checkNotNullParameter(holder, "holder");
		// Toggling the switch fires its checked-change listener, so a row click has the same
		// effect as flipping the switch.
		holder.getSwitch_().toggle();
	}

	@Override
	public int getItemCount() {
		return this.shown.size();
	}

	public static final class ViewHolder extends RecyclerView.ViewHolder {
		private final ImageView icon;
		private final TextView name;
		private final SwitchCompat switch_;

		/**
		 * Each lookup throws if the inflated item layout lacks that id, so a bad layout fails when
		 * the holder is created, not later at bind time.
		 */
		public ViewHolder(View view) {
			super(view);
			Intrinsics.checkNotNullParameter(view, "view");
			View found = view.findViewById(AppResourceIds.id.appIcon);
			Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
			this.icon = (ImageView) found;
			found = view.findViewById(AppResourceIds.id.appName);
			Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
			this.name = (TextView) found;
			found = view.findViewById(AppResourceIds.id.appSwitch);
			Intrinsics.checkNotNullExpressionValue(found, "findViewById(...)");
			this.switch_ = (SwitchCompat) found;
		}

		public final ImageView getIcon() {
			return this.icon;
		}

		public final TextView getName() {
			return this.name;
		}

		public final SwitchCompat getSwitch_() {
			return this.switch_;
		}
	}
}
