/*
 * Part of the server replacement (PlatformServer): the service management tab's messages: services, packages, goods, categories (issue 5).
 * Registers its handlers in the server's message map.
 */
package cn.sytalor.stubs.server;

class ServiceMessages {

    static void register(PlatformServer server) {
    }
}
