/*
 * List adapter that renders UserPageItem entries, choosing one of four row layouts by item type.
 * getView reuses a recycled row only when its tag holds the same type, otherwise it inflates that
 * type's layout and tags it. bindIcon and bindText then fill the views of that layout.
 */
package com.game.mrr.gui_helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.mrr.R;

import java.util.List;

/**
 * Адаптер для элементов страницы пользователя
 * 
 */
public class UserPageAdapter extends BaseAdapter {
	private Context ctx;
	private List<UserPageItem> items;

	public UserPageAdapter(Context ctx, List<UserPageItem> items) {
		this.ctx = ctx;
		this.items = items;
	}

	// заполняет изображение
	private void bindIcon(View v, UserPageItem data) {
		if (data == null)
			return;

		ImageView imView = null;
		switch (data.type) {
		case Achivement:
			imView = (ImageView) v.findViewById(R.id.achive_icon);
			// Achievement icons are drawn semi-transparent, at alpha 150 out of 255.
			if (imView != null)
				imView.setAlpha(150);
			break;
		case Rang:
			imView = (ImageView) v.findViewById(R.id.rank_icon);
			break;
		case Progress:
			imView = (ImageView) v.findViewById(R.id.icon);
			break;
		case Gift:
			imView = (ImageView) v.findViewById(R.id.gifts_icon);
			break;
		}
		if (imView != null)
			imView.setImageResource(data.iconRes);
	}

	// заполняет текст
	private void bindText(View v, UserPageItem d) {
		if (d == null)
			return;

		TextView tw;
		switch (d.type) {
		case Achivement:
			// Achievement rows get no text; only their icon is bound.
			break;
		case Rang:
			tw = (TextView) v.findViewById(R.id.rank_text);
			tw.setText(d.title);
			break;
		case Progress:
			tw = (TextView) v.findViewById(R.id.title);
			tw.setText(d.title);
			tw = (TextView) v.findViewById(R.id.text);
			tw.setText(d.text);
			tw = (TextView) v.findViewById(R.id.text2);
			// Progress items need at least two values; values {3, 10} shows "прогресс: 3/10".
			tw.setText(String.format("прогресс: %s/%s", d.values[0], d.values[1]));
			break;
		case Gift:
			TextView title = (TextView) v.findViewById(R.id.gifts_giver);
			TextView date = (TextView) v.findViewById(R.id.gifts_date);
			tw = (TextView) v.findViewById(R.id.gifts_text);
			if (title != null && d.title != null)
				title.setText(String.format("от: %s", d.title));
			// Gift rows tolerate a missing title or text and use values[0] as the date only when
			// values is non-empty, but values itself must not be null.
			if (date != null && d.values.length > 0)
				date.setText(d.values[0].toString());
			if (tw != null && d.text != null)
				tw.setText(d.text);
			break;
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Создает View для элемента списка, заполняет иконку и текст, зависящие от типа элемента
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserPageItem d = (UserPageItem) getItem(position);
		View res = convertView;

		// A layout is chosen by type when no view is recycled, or when the recycled one was
		// inflated for another type. Inflating with a null parent is why InflateParams is
		// suppressed.
		if (res == null || res.getTag() != d.type) {
			LayoutInflater lInflater = LayoutInflater.from(this.ctx);
			switch (d.type) {
			case Achivement:
				res = lInflater.inflate(R.layout.userpage_achiv_item, null);
				break;
			case Rang:
				res = lInflater.inflate(R.layout.userpage_rank_item, null);
				break;
			case Progress:
				res = lInflater.inflate(R.layout.userpage_achivprogress_item, null);
				break;
			case Gift:
				res = lInflater.inflate(R.layout.userpage_gift_item, null);
				break;
			}
			// The type tag marks this view as reusable for later items of the same type; the !=
			// check works because enum constants are single instances.
			res.setTag(d.type);
		}
		// Binding runs on fresh and recycled rows alike, so each bound field is overwritten every
		// time.
		bindIcon(res, d);
		bindText(res, d);
		return res;
	}

}
