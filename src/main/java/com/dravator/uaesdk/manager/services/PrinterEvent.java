/*
 * Empty package-private class with no members and no behavior.
 */
package com.dravator.uaesdk.manager.services;

class PrinterEvent {

}
