/*
 * Each open is decided by the static answer: NONE throws ConnectionNotFoundException as a host
 * with no SMS would, REFUSES throws SecurityException, and SENDS returns a new instance bound to
 * the opened name, whose send appends one entry to the static sent list. Both fields are static,
 * so all tests in one JVM share them.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Test code only: the "sms" handler MicroEmulator's Connector looks for. Unless a test sets
 * answer, it has no SMS connection, as the emulator without it.
 */
public class Connection implements ConnectionImplementation, MessageConnection {
    public static final int NONE = 0, SENDS = 1, REFUSES = 2;
    public static int answer = NONE;
    /** Each message sent, as "address text". */
    public static final List<String> sent = new ArrayList<>();

    private String address;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (answer == REFUSES) {
            // SecurityException is unchecked, so it passes the IOException clause;
            // LicenseCheck.sendRequest catches it on its own and returns 2.
            throw new SecurityException("the player refused to send");
        }
        if (answer == NONE) {
            throw new ConnectionNotFoundException(name);
        }
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            String text;

            public void setPayloadText(String data) {
                text = data;
            }

            // send concatenates the message into its entry, so this makes each entry end in the
            // payload text, e.g. "12".
            public String toString() {
                return text;
            }
        };
    }

    public void send(Message msg) {
        sent.add(address + " " + msg);
    }

    public void close() {
    }
}
