/*
 * Runs a producer and a consumer as two faces on one forwarder, each driven by its own background
 * event thread. The producer answers every Interest under /example with a Data of the same name.
 * The consumer sends one Interest and waits until one of its three callbacks fires or ten seconds
 * pass, and then both faces are shut down.
 */
package examples;

import component.Identifier;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import mgmt.RegisterPrefixHelper;

import packet.Data;
import packet.Interest;

import welmetor.WelmeTorException;
import welmetor.WelmeTorICN;

/**
 * 示例：通过转发器连接生产者与消费者
 * 生产者注册前缀 /example 并应答兴趣包，消费者发出一个兴趣包并打印收到的数据内容。
 * 参数：转发器地址与端口，默认 127.0.0.1 6363
 */
public class WelmeTorICNExample {

    /**
     * processEvent blocks until the face is shut down, so it runs on a daemon thread that cannot
     * keep the JVM alive after main returns.
     */
    private static void runEvents(WelmeTorICN face) {
        Thread thread = new Thread(() -> {
            try {
                face.processEvent();
            } catch (WelmeTorException e) {
                // shutDown ends the receive loop with an exception
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 6363;

        WelmeTorICN producer = new WelmeTorICN();
        producer.initWithTcp(host, port);
        producer.registerPrefix(new Identifier("/example"), 4000, new RegisterPrefixHelper(), interest -> {
            try {
                Data data = new Data();
                // Reusing the Interest's name lets the forwarder match this Data to the pending
                // Interest.
                data.setName(interest.getName());
                data.payload.setValue("Hello from the producer".getBytes(StandardCharsets.UTF_8));
                producer.putData(data);
            } catch (WelmeTorException e) {
                e.printStackTrace();
            }
        }, name -> System.out.println("注册前缀失败: " + name), name -> System.out.println("注册前缀成功: " + name));
        runEvents(producer);

        WelmeTorICN consumer = new WelmeTorICN();
        consumer.initWithTcp(host, port);
        // The count is one: the data, timeout and Nack callbacks each release it, so whichever
        // arrives first ends the wait.
        CountDownLatch done = new CountDownLatch(1);
        Interest interest = new Interest();
        interest.setNameByString("/example/hello");
        interest.interestLifeTime.setInterestLifeTime(4000);
        // Expressed before processEvent, so it is queued and sent when the loop starts.
        consumer.expressInterest(interest, (sent, data) -> {
            System.out.println("收到数据: " + new String(data.payload.getValue(), StandardCharsets.UTF_8));
            done.countDown();
        }, sent -> {
            System.out.println("兴趣包超时");
            done.countDown();
        }, (sent, nack) -> {
            System.out.println("收到Nack");
            done.countDown();
        });
        runEvents(consumer);

        // The await result is ignored, so the faces are shut down on a timeout as well.
        done.await(10, TimeUnit.SECONDS);
        producer.shutDown();
        consumer.shutDown();
    }
}
