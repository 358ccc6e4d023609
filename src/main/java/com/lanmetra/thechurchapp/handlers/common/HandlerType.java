/*
 * Lists the kinds of screen handler; for example, MediaDetailHandler sets its type to MediaDetail.
 */
package com.lanmetra.thechurchapp.handlers.common;

public enum HandlerType
{
	Undefined,
	Structure,
	SubTabs,
	Table,
	Grid,
	Reader,
	CarouselTable,
	MediaDetail,
	EventDetail,
	PlayAudio,
	PlayVideo,
	StreamVideo,
	MoreInfo,
	InternalBrowser,
	ExternalBrowser,
	RSSList,
	PDF,
	Bible,
	AppDetail,
	Locations,
	Authentication,
	sPub,
	Email,
	Phone,
	Home,
	Inbox,
	InboxDetail,
	Settings,
	NoHandler
}
