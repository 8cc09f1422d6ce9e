/*
 * Callback that receives the date view and its newly shown day as a yyyy-MM-dd string.
 */
package com.velvovex.thermometer.util;

public interface DateSelectAction {

    public void doAction(DateSelectView dateSelectView, String selDateStr);

}
