/*
 * Part of the server replacement (PlatformServer): the home tab's messages: orders, service applications, order counts (issue 4).
 * Registers its handlers in the server's message map.
 */
package cn.sytalor.stubs.server;

class OrderMessages {

    static void register(PlatformServer server) {
    }
}
