/*
 * Backs the notice ListView with an in-memory list of NoticeListItem that addItems grows and
 * clearItems empties, each notifying the view afterwards. getView inflates a row only when no
 * recycled view is given. It keeps the row's child views in a ViewHolder stored as the row's tag,
 * then sets the icons, the title and the date for the position.
 */
package com.mibenia.ehanex.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.ehanex.R;
import com.mibenia.ehanex.vo.NoticeListItem;

import java.util.ArrayList;

/**
 * 공지사항 Adapter
 *
 */
public class NoticeListAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater inflater;

  /** 공지사항 ArrayList */
  private ArrayList<NoticeListItem> items;

  /**
   * Holds only the holder of the row bound most recently, since getView overwrites it on every
   * call.
   */
  private ViewHolder holder;

  private class ViewHolder {
    private ImageView signView; //중요표시
    private TextView subjectView;   //제목
    private TextView dateView;      //작성일
    private ImageView newView;      //new표시
    private ImageView arrowView;    //화살표
  }

  public NoticeListAdapter(Context context) {
    this.context = context;
    // One list is created here, and every later method changes that same list in place.
    items = new ArrayList<NoticeListItem>();
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * 내부 참조들을 해제한다.
   */
  private void clearReferences() {
    // After this, every list method would throw. It is called only from finalize, when the adapter
    // is already unreachable.
    holder = null;
    inflater = null;
    items = null;
    context = null;
  }

  /**
   * Json Object 공지사항 데이타 배열을 저장하고 Adapter를 통지한다.
   *
   * @param itemsArray 공지사항 ArrayList
   */
  public void addItems(ArrayList<NoticeListItem> itemsArray) {
    items.addAll(itemsArray);
    notifyDataSetChanged();
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      clearReferences();
    } finally {
      super.finalize();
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
    // The id is the row position, not the article number, so ids shift when the list is cleared.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A fresh holder is made on each call, but for a recycled row it is replaced by the one stored
    // in the tag.
    holder = new ViewHolder();

    if (convertView == null) {
      convertView = inflater.inflate(R.layout.listitem_notice_list, parent, false);

      holder.signView = (ImageView) convertView.findViewById(R.id.ivSign);
      holder.subjectView = (TextView) convertView.findViewById(R.id.tvNoticeSubject);
      holder.dateView = (TextView) convertView.findViewById(R.id.tvNoticeDate);
      holder.newView = (ImageView) convertView.findViewById(R.id.ivNew);
      holder.arrowView = (ImageView) convertView.findViewById(R.id.ivArrowNext);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    // Both flags are compared against exactly "N", and each branch sets visibility explicitly
    // because a recycled row keeps the previous row's state. A null flag would throw here, so
    // every item needs non-null flags.
    if (items.get(position).getNewflag().equals("N")) {
      holder.newView.setVisibility(View.GONE);
    } else {
      holder.newView.setVisibility(View.VISIBLE);
    }

    if (items.get(position).getEssen_yn().equals("N")) {
      holder.signView.setVisibility(View.GONE);
    } else {
      holder.signView.setVisibility(View.VISIBLE);
      holder.signView.setBackgroundResource(R.drawable.notice);
    }

    holder.subjectView.setText(items.get(position).getTitle());
    holder.dateView.setText(items.get(position).getYmdh());

    return convertView;
  }

  public void clearItems() {
    // Clearing and then notifying makes the ListView drop all rows immediately.
    items.clear();
    notifyDataSetChanged();
  }
}
