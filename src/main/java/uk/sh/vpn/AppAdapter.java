package uk.sh.vpn;

import K0.p_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.H_2;
import androidx.recyclerview.widget.j0_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import y0.l_2;

/**
 * The excluded set is held by reference. Switch changes edit the caller's set directly and then
 * report through onToggle.
 */
public final class AppAdapter extends H_2 {
	private final p_2 onToggle;
	private List<AppInfo> all;
	private List<AppInfo> shown;
	private String currentQuery;
	private final Set<String> excluded;

	public AppAdapter(Set<String> excluded, p_2 onToggle) {
		l_2.w(excluded, "excluded");
		l_2.w(onToggle, "onToggle");
		super();
		this.excluded = excluded;
		this.onToggle = onToggle;
		this.all = C0.n_2.a;
		this.shown = this.all;
		this.currentQuery = "";
	}

	/**
	 * Giving a new app list clears any search in progress.
	 */
	public final void setApps(List<AppInfo> apps) {
		l_2.w(apps, "apps");
		this.all = apps;
		applyFilter("");
	}

	public final void filter(String query) {
		l_2.w(query, "query");
		applyFilter(query);
	}

	// Excluded apps are listed after the others and are not narrowed by the query.
	private final void applyFilter(String query) {
		// The query is kept so that a toggle can rebuild the list with the same search.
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

		if (!R0.h_2.E1(query)) {
			List<AppInfo> matches = new ArrayList<>();
			for (AppInfo app : others) {
				if (R0.h_2.v1(app.getLabel(), query, true)) {
					matches.add(app);
				}
			}

			others = matches;
		}

		this.shown = C0.l_2.x1(others, enabled);
		// A toggle can move an app between the two groups, so the whole list is redrawn.
		this.notifyDataSetChanged();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		l_2.w(parent, "parent");
		View view = LayoutInflater.from(parent.getContext()).inflate(AppResourceIds.layout.item_app, parent, false);
		l_2.t(view);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(j0_2 holder, int position) {
		onBindViewHolder((ViewHolder) holder, position);
	}

	public void onBindViewHolder(ViewHolder holder, int position) {
		l_2.w(holder, "holder");
		AppInfo app = this.shown.get(position);
		holder.getIcon().setImageDrawable(app.getIcon());
		holder.getName().setText(app.getLabel());
		// A recycled holder still has the listener for its old app. It is removed before
		// setChecked so the set is not changed for the wrong package.
		holder.getSwitch_().setOnCheckedChangeListener(null);
		holder.getSwitch_().setChecked(this.excluded.contains(app.getPackageName()));
		((SwitchCompat) holder.getSwitch_()).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) (new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				l_2.w(button, "<anonymous parameter 0>");
				if (checked) {
					// The set is updated before the callback and the re-filter, so both see the
					// new state.
					AppAdapter.this.excluded.add(app.getPackageName());
				} else {
					AppAdapter.this.excluded.remove(app.getPackageName());
				}

				AppAdapter.this.onToggle.invoke(app.getPackageName(), checked);
				AppAdapter.this.applyFilter(AppAdapter.this.currentQuery);
			}
		}));
		// Tapping the row toggles the switch, which goes through the checked listener above.
		holder.itemView.setOnClickListener(v -> onBindViewHolder$lambda$3(holder, v));
	}

	private static final void onBindViewHolder$lambda$3(ViewHolder $holder, View it) {
		l_2.w($holder, "$holder");
		$holder.getSwitch_().toggle();
	}

	@Override
	public int getItemCount() {
		return this.shown.size();
	}

	public static final class ViewHolder extends j0_2 {
		private final ImageView icon;
		private final TextView name;
		private final SwitchCompat switch_;

		public ViewHolder(View view) {
			l_2.w(view, "view");
			super(view);
			View found = view.findViewById(AppResourceIds.id.appIcon);
			l_2.v(found, "findViewById(...)");
			this.icon = (ImageView) found;
			found = view.findViewById(AppResourceIds.id.appName);
			l_2.v(found, "findViewById(...)");
			this.name = (TextView) found;
			found = view.findViewById(AppResourceIds.id.appSwitch);
			l_2.v(found, "findViewById(...)");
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
