/*
 * A contract for resources that expose their content as a list of items.
 */
package com.dravizo.utils;

import java.util.List;

/**
 * A resource able to give its content as a list
 *
 * @param <T> the type of the list items
 */
public interface ListableResource<T> {

	List<T> getList();
}
