package com.selnotro.atwork.component.popview;

/**
 * Pop-up menus of items; a pick reports the item's title and position.
 */
public class PopUpView {

    /** The item picked in a pop-up menu: its title and position. */
    public interface PopItemClickListener {
        void onPopItemClick(String title, int position);

        /** The same pick, as the file-type pop-up reports it. */
        default void onItemClick(String title, int position) {
            onPopItemClick(title, position);
        }
    }
}
