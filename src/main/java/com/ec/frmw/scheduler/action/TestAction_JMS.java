/*
 * Scheduler test action that sends 100 text messages to a JMS queue looked up through JNDI and
 * returns status 0 once the loop ends. Each message goes through sendMessageJMS, which opens its
 * own connection and session, Base64-encodes the text with the framework's encoder, sends it and
 * closes everything. Checked JMS, naming and I/O failures are only logged, so a failed send
 * neither stops the loop nor changes the response.
 */
package com.ec.frmw.scheduler.action;

import com.ec.eccore.controller.ejb.BusinessActionExecuteException;
import com.ec.eccore.controller.event.AbstractBusinessAction;
import com.ec.eccore.controller.event.UserEventResponse;
import com.ec.eccore.util.Base64;

import java.io.IOException;
import java.sql.Connection;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class TestAction_JMS extends AbstractBusinessAction {
    public TestAction_JMS() {
        super();
    }

    @Override
    public Object execute(final Connection conn) throws BusinessActionExecuteException {
        getLogger().debug("Starting the TestAction_JMS");
        getLogger().info("#-#-# userEvent.getStateID()      : " + getUserEvent().getStateID());
        getLogger().info("#-#-# userEvent.getUserPrincipal(): " + getUserEvent().getUserPrincipal());
        getLogger().info("#-#-# userEvent.getParmeters()    : \n" + getUserEvent().getParmeters());
        getLogger().info("#-#-# Input screenArgXML          : \n" + getScreenArgXML().asXML());

        // Messages are numbered 0 to 99, and each is logged at error level before sending.
        for (int i = 0; i < 100; i++) {
            getLogger().error("Sending message " + i);
            this.sendMessageJMS("Sending message " + i);
        }

        final UserEventResponse res = new UserEventResponse();

        res.setStatusCode(0);

        return res;
    }

    private void sendMessageJMS(final String message) {
        QueueSender send = null;
        // Try-with-resources closes the session and then the connection after every message, so no
        // connection is kept between messages.
        try (QueueConnection queueConn = createJMSQueueConnection();
                QueueSession queueSess = queueConn.createQueueSession(false,
                        javax.jms.Session.AUTO_ACKNOWLEDGE)) {
            final Queue queue = createJMSQueue();

            send = queueSess.createSender(queue);
            final Base64 base = new Base64();
            final TextMessage tm = queueSess.createTextMessage(base.encode(message));

            getLogger().debug("Sending message containing absolutely nothing");
            send.send(tm);
        } catch (final JMSException jmse) {
            getLogger().error("Error sending message", jmse);
        } catch (final NamingException ne) {
            getLogger().error("Error sending message", ne);
        } catch (final IOException ioe) {
            getLogger().error("Error sending message", ioe);
        } finally {
            // The sender is created inside the try, so it is still null here if the connection,
            // session or queue lookup failed.
            if (send != null) {
                try {
                    send.close();
                } catch (final JMSException e) {
                    getLogger().error("Error closing queue", e);
                }
            }
        }
    }

    /**
     * Looks up the JNDI name ConnectionFactory and starts the connection before returning it. The
     * caller owns the connection and closes it.
     */
    public QueueConnection createJMSQueueConnection() throws NamingException, JMSException {
        final QueueConnectionFactory qcf = (QueueConnectionFactory) InitialContext
        .doLookup("ConnectionFactory");
        final QueueConnection queueConnection = qcf.createQueueConnection();
        queueConnection.start();
        return queueConnection;

    }

    /**
     * Resolves the JNDI name queue/ECISQueue on every call.
     */
    private Queue createJMSQueue() throws NamingException {
        final Queue queue = (Queue) InitialContext.doLookup("queue/ECISQueue");
        return queue;
    }
}
