/*
 * Listens on the configured port on a low-priority thread and serves one client at a time: each
 * accepted socket closes the previous one and is handled by a SessionRunnable on its own
 * low-priority thread. setParams must precede start, and stop needs a prior start because it uses
 * the listener thread.
 */
package pl.lanroria.escp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Server
{
	int _port;
	ServerSocket _welcomeSocket;
	/**
	 * Volatile because stop writes it from the caller's thread while the accept loop reads it.
	 */
	volatile boolean _run;

	Thread _thread;
	Socket _currentConnection = null;
	Thread _connectionThread = null;
	SessionRunnable _runnable = null;

	public Server()
	{
	}

	public void setParams(int port)
	{
		_port = port;
	}

	public void stop()
	{
		_run = false;
		_thread.interrupt();

		try
		{
			// accept() blocks until its socket closes: closing it ends the thread and frees the port.
			if (_welcomeSocket != null)
				_welcomeSocket.close();
			_thread.join(10000);
		}
		catch (InterruptedException | IOException e)
		{
			e.printStackTrace();
		}

		if (_connectionThread != null)
		{
			if (_runnable != null)
				_runnable.run = false;

			_connectionThread.interrupt();
		}
	}

	public boolean isRun()
	{
		return _run;
	}

	public boolean isConnected()
	{
		if (_currentConnection == null)
			return false;
		else
			return !_currentConnection.isClosed();
	}

	public String getIP()
	{
		if (_currentConnection == null)
			return "";
		else
			return _currentConnection.getLocalAddress().getHostAddress();
	}

	public void start()
	{
		_run = true;

		_thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					_welcomeSocket = new ServerSocket(_port);

					while (_run)
					{
						try
						{
							Socket socket = _welcomeSocket.accept();

							// A newer client takes over: the old socket is closed and its session
							// thread interrupted.
							if (_currentConnection != null)
							{
								_currentConnection.close();
								_connectionThread.interrupt();
							}

							_currentConnection = socket;

							_runnable = new SessionRunnable(_currentConnection);
							_connectionThread = new Thread(_runnable);
							_connectionThread.setPriority(Thread.MIN_PRIORITY);
							_connectionThread.start();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		_thread.setPriority(Thread.MIN_PRIORITY);
		_thread.start();
	}
}
