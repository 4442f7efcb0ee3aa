package alberto.interajedrez.misclases;

/* Generadores de movimientos para MovimientoValido. El tablero es [columna][fila] con los codigos de
 * posicionInicialClasica (positivos blancas, negativos negras; las blancas empiezan en las filas 0 y 1).
 * turno 0 blancas, 1 negras. Cada movimiento se anota en una fila de mov: {pieza, desde, hasta}, con
 * las casillas como fila*8+columna; cada metodo devuelve la nueva cuenta. */
public class AjMov {

	/* ccap: columna del peon que acaba de avanzar dos casillas; fuera de 0..7 (p. ej. -1) no hay
	 * captura al paso. */
	public static int Mov_Peon(int turno, int ccap, int[][] tablero, int[][] mov, int n, int fil, int col){
		int s=turno==0?1:-1;
		int pieza=tablero[col][fil];
		int f=fil+s;
		if(f<0 || f>7) return n;
		if(tablero[col][f]==0){
			mov[n][0]=pieza;mov[n][1]=fil*8+col;mov[n][2]=f*8+col;n++;
			// avance doble desde la fila de salida (1 blancas, 6 negras)
			if(fil==(turno==0?1:6) && tablero[col][f+s]==0){
				mov[n][0]=pieza;mov[n][1]=fil*8+col;mov[n][2]=(f+s)*8+col;n++;
			}
		}
		for(int c=col-1;c<=col+1;c+=2){
			if(c<0 || c>7) continue;
			// captura normal, o al paso desde la fila 4 (blancas) o 3 (negras)
			if(tablero[c][f]*s<0 || (c==ccap && fil==(turno==0?4:3) && tablero[c][f]==0)){
				mov[n][0]=pieza;mov[n][1]=fil*8+col;mov[n][2]=f*8+c;n++;
			}
		}
		return n;
	}

	public static int Mov_Caballo(int turno, int[][] tablero, int[][] mov, int n, int fil, int col){
		int s=turno==0?1:-1;
		int[] dc={1,2,2,1,-1,-2,-2,-1};
		int[] df={2,1,-1,-2,-2,-1,1,2};
		for(int i=0;i<8;i++){
			int c=col+dc[i],f=fil+df[i];
			if(c<0 || c>7 || f<0 || f>7 || tablero[c][f]*s>0) continue;
			mov[n][0]=tablero[col][fil];mov[n][1]=fil*8+col;mov[n][2]=f*8+c;n++;
		}
		return n;
	}

	public static int Mov_Alfil(int turno, int[][] tablero, int[][] mov, int n, int fil, int col){
		return desliza(turno,tablero,mov,n,fil,col,new int[]{1,1,-1,-1},new int[]{1,-1,1,-1});
	}

	public static int Mov_Torre(int turno, int[][] tablero, int[][] mov, int n, int fil, int col){
		return desliza(turno,tablero,mov,n,fil,col,new int[]{1,-1,0,0},new int[]{0,0,1,-1});
	}

	/* recorre cada direccion (dc,df) hasta salir del tablero, una pieza propia o la primera ajena */
	private static int desliza(int turno, int[][] tablero, int[][] mov, int n, int fil, int col, int[] dc, int[] df){
		int s=turno==0?1:-1;
		for(int i=0;i<4;i++){
			int c=col+dc[i],f=fil+df[i];
			while(c>=0 && c<8 && f>=0 && f<8 && tablero[c][f]*s<=0){
				mov[n][0]=tablero[col][fil];mov[n][1]=fil*8+col;mov[n][2]=f*8+c;n++;
				if(tablero[c][f]!=0) break;
				c+=dc[i];f+=df[i];
			}
		}
		return n;
	}

	public static int Mov_Dama(int turno, int[][] tablero, int[][] mov, int n, int fil, int col){
		n=Mov_Torre(turno,tablero,mov,n,fil,col);
		return Mov_Alfil(turno,tablero,mov,n,fil,col);
	}

	/* enroques: un bit por enroque, en el orden de los codigos de enroque (hasta con desde 64):
	 * 1 blanco corto, 2 blanco largo, 4 negro corto, 8 negro largo. */
	public static int Mov_Enroques(int turno, int[][] tablero, int[][] mov, int n, int enroques){
		int f=turno==0?0:7;
		int corto=turno==0?1:4, largo=turno==0?2:8;
		if((enroques & corto)!=0 && tablero[5][f]==0 && tablero[6][f]==0){
			mov[n][0]=tablero[4][f];mov[n][1]=f*8+4;mov[n][2]=f*8+6;n++;
		}
		if((enroques & largo)!=0 && tablero[1][f]==0 && tablero[2][f]==0 && tablero[3][f]==0){
			mov[n][0]=tablero[4][f];mov[n][1]=f*8+4;mov[n][2]=f*8+2;n++;
		}
		return n;
	}

	public static int Mov_Rey(int turno, int[][] tablero, int[][] mov, int n, int fil, int col){
		int s=turno==0?1:-1;
		for(int f=fil-1;f<=fil+1;f++)
			for(int c=col-1;c<=col+1;c++){
				if(c<0 || c>7 || f<0 || f>7 || (c==col && f==fil) || tablero[c][f]*s>0) continue;
				mov[n][0]=tablero[col][fil];mov[n][1]=fil*8+col;mov[n][2]=f*8+c;n++;
			}
		return n;
	}
}
