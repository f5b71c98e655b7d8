/*
 * Holds the pinpad link settings: connection type, device name, protocol version, buffer size,
 * timeouts and TCP destination. Connection type and name are fixed at construction, and address
 * and port are set afterwards. Nothing here changes the timeouts or the petition version, so they
 * keep their defaults.
 */
package es.lorlavan.paysys.Operative.data;

/**
 * Clase para configurar los datos de conexión al PinPad.
 *
 */
public final class PinPadConfiguration {

	/**
	 * -1 marks an unsupported connection type; the constructors store only 0, 1 or 2 here.
	 */
	private int physicalConnection = -1;
	private String name = null;
	private int pupVersion = 14;
	/**
	 * Largest block the Bluetooth connection writes at once. Longer messages are split into
	 * fragments, with 6 bytes of each block kept for its header.
	 */
	private int sizeBufferPinPad = 1024;
	/**
	 * Milliseconds the Bluetooth receive waits for a message, 60 seconds by default.
	 */
	private int timeOutUser = 60000;
	private int timeOutMsg = 40000;
	
	//Datos de Tcp/Ip
	private String addrDestination = null;
	/**
	 * Set through setAddrDestination and setDestPort; used only by the TCP connection (type 2).
	 */
	private int destPort;
	private String petitionVersion = "1.0";

	public PinPadConfiguration() {
		// Defaults to connection type 0 with a null name.
		this(0);
	}

	/**
	 * Any other value, such as 5, leaves physicalConnection at -1.
	 */
	private PinPadConfiguration (int physicalConnection) {
		//Connection type del pinpad

		if(physicalConnection == 0 || physicalConnection == 1 || physicalConnection == 2)
			this.physicalConnection = physicalConnection;
		else
			this.physicalConnection = -1;
	}

	public PinPadConfiguration (int physicalConnection, String name) {
		this(physicalConnection);

		if(name != null)
			this.name = name;
		else
			this.name = null;

	}


	/* Getters & Setters*/
	public final int getPupVersion() {
		return pupVersion;
	}

	public final void setPupVersion(int pupVersion) {
		this.pupVersion = pupVersion;
	}

	public final int getSizeBufferPinPad() {
		return sizeBufferPinPad;
	}

	public final void setSizeBufferPinPad(int sizeBufferPinPad) {
		this.sizeBufferPinPad = sizeBufferPinPad;
	}

	public final int getPhysicalConnection() {
		return physicalConnection;
	}

	public final String getName() {
		return name;
	}

	public final String getAddrDestination() {
		return addrDestination;
	}

	public final int getDestPort() {
		return destPort;
	}

	public final void setAddrDestination(String addrDestination) {
		this.addrDestination = addrDestination;
	}

	public final void setDestPort(int destPort) {
		this.destPort = destPort;
	}

	public final String getPetitionVersion() {
		return petitionVersion;
	}
    public final int getTimeOutUser() {return timeOutUser;}
    public final int getTimeOutMsg() {return timeOutMsg;}

    @Override
	public final String toString() {
		return "RedCLSConfigurationPinPadData{" +
				"physicalConnection=" + physicalConnection +
				", name='" + name + '\'' +
				", pupVersion=" + pupVersion +
				", sizeBufferPinPad=" + sizeBufferPinPad +
				", timeOutUser=" + timeOutUser +
				", timeOutMsg=" + timeOutMsg +
				", addrDestination='" + addrDestination + '\'' +
				", destPort=" + destPort +
				", petitionVersion='" + petitionVersion + '\'' +
				'}';
	}
}
