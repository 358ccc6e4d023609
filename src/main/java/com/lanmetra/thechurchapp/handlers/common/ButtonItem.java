package com.lanmetra.thechurchapp.handlers.common;

/**
 * A button of a detail screen: its name, its priority name and the handler it opens. A button
 * without a handler is hidden.
 */
public class ButtonItem
{
	private String name = null;
	private String priorityName = null;
	private NavigationHandler navigationHandler = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPriorityName(String priorityName)
	{
		this.priorityName = priorityName;
	}

	public NavigationHandler getNavigationHandler()
	{
		return navigationHandler;
	}

	public void setNavigationHandler(NavigationHandler navigationHandler)
	{
		this.navigationHandler = navigationHandler;
	}

	public boolean hideItem()
	{
		// Only the handler decides this. A named button without a handler is still hidden.
		return navigationHandler == null;
	}

	public ButtonItem copy()
	{
		ButtonItem item = new ButtonItem();
		item.name = name;
		item.priorityName = priorityName;
		// The handler is shared, not copied, between the item and its copy.
		item.navigationHandler = navigationHandler;
		return item;
	}

	/**
	 * Clears the item so the parser can fill it for the next button.
	 */
	public void reuse()
	{
		// Take a copy first if the filled item must be kept, because this clears the instance in
		// place.
		name = null;
		priorityName = null;
		navigationHandler = null;
	}
}
