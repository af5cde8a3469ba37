package refresh;

/**
 * Events of an ExRecyclerView: a pull on its refresh header that starts a refresh, a load of more
 * items, and a tap on an item.
 */
public interface OnRecyclerEventListener {
    void onRefreshing();

    void onLoadingMore();

    void onItemClick(int position);
}
