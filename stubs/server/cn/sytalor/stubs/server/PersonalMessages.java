/*
 * Part of the server replacement (PlatformServer): the personal centre's messages: user and doctor details, bank cards, incomes, schedule, feedback, mobile and password changes (issue 6).
 * Registers its handlers in the server's message map.
 */
package cn.sytalor.stubs.server;

class PersonalMessages {

    static void register(PlatformServer server) {
    }
}
