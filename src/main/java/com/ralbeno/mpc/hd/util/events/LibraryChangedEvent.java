package com.ralbeno.mpc.hd.util.events;

public class LibraryChangedEvent {
}
