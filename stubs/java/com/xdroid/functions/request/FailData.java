// Stand-in for XDroid's FailData (library not served by any registry).
package com.xdroid.functions.request;

public class FailData {
}
