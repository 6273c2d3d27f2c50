/*
 * Sorts MyMessageInfo items by message_id with the largest first: ids 5 and 3 give 3 - 5 = -2, so
 * 5 comes before 3.
 */
package com.fennotec.ydac.mymessage;

import com.fennotec.ydac.bean.MyMessageInfo;

import java.util.Comparator;

public class MyMsgSortComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        MyMessageInfo info1 = (MyMessageInfo) o1;
        MyMessageInfo info2 = (MyMessageInfo) o2;
        return info2.getMessage_id() - info1.getMessage_id();
    }
}
