/*
 * Callback for a click on a view pager item, given its position.
 */
package de.lanribex.beacon.basis.main.interfaces;

public interface IViewPagerItemListener {
    public void OnViewPagerItemClicked(int position);
}
